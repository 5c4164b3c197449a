/*
 * Callback interface with a single method that receives one String response.
 */
package it.seat.gialloemergenza.app.map.interfaces.listener;

public interface JavaJSListener {
	public void onResponse(String response);
}

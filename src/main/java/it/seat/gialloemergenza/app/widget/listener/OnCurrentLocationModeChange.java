/*
 * Callback interface that receives a boolean whenever a current-location mode changes.
 */
package it.seat.gialloemergenza.app.widget.listener;

public interface OnCurrentLocationModeChange {
    void onModeChanged(boolean currentLocationEnabled);
}

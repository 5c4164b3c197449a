/*
 * Fixed set of map layer constants, with no fields or behaviour.
 */
package it.seat.gialloemergenza.app.map.interfaces.enums;

public enum MapLayer {
	PGMAP_LAYER_TRAFFIC, 
	PGMAP_LAYER_AUTOVELOX, 		
	PGMAP_LAYER_ECOPASS,
	PGMAP_LAYER_PARK, 
	PGMAP_LAYER_CYCLEROUTE		
}

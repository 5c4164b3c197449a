/*
 * Fixed set of map type constants, with BLANK as the first entry.
 */
package it.seat.gialloemergenza.app.map.interfaces.enums;

public enum MapType {
	BLANK,
	PGMAP_TYPE_MAP, 
	PGMAP_TYPE_ORTO, 
	PGMAP_TYPE_MIXED, 
	PGMAP_TYPE_RET		
}

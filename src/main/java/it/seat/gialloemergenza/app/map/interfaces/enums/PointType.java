/*
 * Fixed set of point type constants, grouped under POI_, ROUTE_ and EMERGENCY_ prefixes, plus
 * MARKER and WEATHER.
 */
package it.seat.gialloemergenza.app.map.interfaces.enums;

public enum PointType {
	POI,
	POI_TQ,
	POI_CONCERTI,
	POI_EVENTICULTURALI,
	POI_MERCATINI,
	POI_MOSTRE,
	POI_SAGRE,
	POI_TEATRI,
	MARKER,
	ROUTE_START,
	ROUTE_END,
	ROUTE_STEP,
	WEATHER,
	EMERGENCY_UTILITIES,
	EMERGENCY_DISPONIBILE,
	EMERGENCY_STANDBY,
	EMERGENCY_GENERICO
}

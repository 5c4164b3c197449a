/*
 * Lists the constants that label each step of a route; the enum carries no fields or behaviour.
 */
package it.seat.gialloemergenza.app.model.route.enums;

public enum RouteStepState {
	CONTROLLED_ACCESS_IN,
	CONTROLLED_ACCESS_CONTINUE,
	CONTROLLED_ACCESS_OUT,
	ROUNDABOUT_IN,
	ROUNDABOUT_OUT,
	FERRY_BOAT_IN,
	FERRY_BOAT_OUT,
	FRONTAGE_IN,
	FRONTAGE_OUT,
	TURN,
	START,
	STOP,
	END;
}

/*
 * Defines three constants naming activity start and stop signals.
 */
package it.seat.gialloemergenza.app.ui.event;

public enum ActivityEvent {
    ON_START, ON_STOP_ADMIN, ON_STOP;
}

package it.seat.gialloemergenza.app.model.admin;

import it.seat.gialloemergenza.app.sensor.event.LocationEvent;

/**
 * La disponibilità di una località business e la posizione inviata mentre è tracciata. Viaggia
 * sul bus con l'evento che la accompagna e al server come JSON, senza l'evento.
 */
public class LocationAvailability {

    private String id;
    private String locationId;
    private boolean available;
    private String uuid;
    private Double latitude;
    private Double longitude;
    private String address;
    /**
     * Transient, so Gson neither sends it nor reads it: server answers carry a null event.
     */
    private transient LocationEvent.GpsEventType event;

    public LocationAvailability() {
    }

    public LocationAvailability(String locationId, boolean available, LocationEvent.GpsEventType event) {
        this.locationId = locationId;
        this.available = available;
        this.event = event;
    }

    public String getId() {
        return id;
    }

    public String getLocationId() {
        return locationId;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public LocationEvent.GpsEventType getEvent() {
        return event;
    }

    public void setEvent(LocationEvent.GpsEventType event) {
        this.event = event;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Clears the position and address; available is kept
     */
    public void reset() {
        latitude = null;
        longitude = null;
        address = null;
    }

    /**
     * Takes the position and the address of a reverse-geocoded fix
     */
    public void populateFromReverseEvent(LocationEvent.ReverseEvent e) {
        latitude = e.getLocation().getLatitude();
        longitude = e.getLocation().getLongitude();
        address = e.getReverse();
    }
}

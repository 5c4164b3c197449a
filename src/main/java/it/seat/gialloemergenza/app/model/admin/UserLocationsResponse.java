package it.seat.gialloemergenza.app.model.admin;

import java.io.Serializable;
import java.util.List;

/**
 * Le località dell'utente business: la sede principale e l'elenco delle altre
 */
public class UserLocationsResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserLocation home;
    /**
     * May be null when the user has only the home location.
     */
    private List<UserLocation> locations;

    public UserLocation getHome() {
        return home;
    }

    public List<UserLocation> getLocations() {
        return locations;
    }

    public static class UserLocation implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;
        private String address;
        private String aggregationId;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getAggregationId() {
            return aggregationId;
        }
    }
}

package it.seat.gialloemergenza.app.model.SSO;

import java.io.Serializable;

/**
 * Il profilo dell'utente restituito dalla chiamata di profilo SSO (un array JSON)
 */
public class UserResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String locationId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocationId() {
        return locationId;
    }
}

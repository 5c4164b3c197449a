/*
 * Carries a failure from HTTPTask as a numeric code plus an optional text description, and is
 * Serializable.
 */
package it.seat.gialloemergenza.app.network;

import java.io.Serializable;

public class HTTPError implements Serializable {

    /**
     * Codes 0 to 3 label local failures; for a non-200 reply HTTPTask puts the real HTTP status,
     * such as 404, in responseCode instead.
     */
    public static final int STATUS_CODE_CLIENTPROTOCOL = 0;
    //CODE ERROR
    public static final int STATUS_CODE_IO = 1;
    public static final int STATUS_CODE_URI = 2;
    public static final int STATUS_CODE_UNKOWN = 3;
    //DESCRIPTION
    public String description;
    public int responseCode;

    public HTTPError(int statusCode, String desc) {
        this(statusCode);
        description = desc;
    }

    /**
     * description stays null with this constructor.
     */
    public HTTPError(int statusCode) {
        responseCode = statusCode;
    }
}

/*
 * Carries the fields of a login reply together with an HTTPError status. The no-argument
 * constructor sets that status to code 200, and the other constructor takes the status from the
 * caller.
 */
package it.seat.gialloemergenza.app.model.SSO;

import it.seat.gialloemergenza.app.network.HTTPError;

public class LoginResponse {
    public String auth_result;
    public String SSOE;
    public String accessToken;
    public String message;
    public HTTPError errorCode;

    public LoginResponse() {
        this.errorCode = new HTTPError(200);
    }

    public LoginResponse(HTTPError httpError) {
        this.errorCode = httpError;
    }
}

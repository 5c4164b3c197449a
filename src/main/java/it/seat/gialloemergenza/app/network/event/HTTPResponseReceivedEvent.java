package it.seat.gialloemergenza.app.network.event;

import it.seat.gialloemergenza.app.network.HTTPError;

/**
 * This event is dispatched by HTTP requests after receiving an HTTP success or error response. In
 * the case of success the {@link HTTPResponseReceivedEvent#HTTPError} property will be
 * null.
 **/
public class HTTPResponseReceivedEvent<T> {

    /**
     * Set only by the two-argument constructors; otherwise null.
     */
    public String identifier;
    public HTTPError HTTPError;
    public T response;

    /**
     * Each constructor sets just one of HTTPError and response and leaves the other null, so
     * listeners tell success from failure by testing HTTPError.
     */
    public HTTPResponseReceivedEvent(HTTPError pError) {
        super();
        this.HTTPError = pError;
    }

    public HTTPResponseReceivedEvent(T pResponse) {
        super();
        this.response = pResponse;
    }

    public HTTPResponseReceivedEvent(HTTPError pError, String pIdentifier) {
        super();
        this.identifier = pIdentifier;
        this.HTTPError = pError;
    }

    public HTTPResponseReceivedEvent(T pResponse, String pIdentifier) {
        super();
        this.identifier = pIdentifier;
        this.response = pResponse;
    }
}

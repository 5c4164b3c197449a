package it.seat.gialloemergenza.app.network.event;

/**
 * This event is dispatched by HTTP requests to update progress bars
 **/
public class HTTPProgressUpdateEvent {

    /**
     * Boxed, so it can be null; callers that unbox it must check first.
     */
    private Integer mProgressValue;

    public HTTPProgressUpdateEvent(Integer pProgressValue) {
        mProgressValue = pProgressValue;
    }

    public Integer getProgressValue() {
        return mProgressValue;
    }
}

package it.seat.gialloemergenza.app.network.marshallers;

import java.io.InputStream;

/**
 * Interface which defines a marshaller, an objects which transforms an InputStream in a data model object.
 */
public interface IMarshaller<T> {

    /**
     * Declares Exception, so callers must handle any read or parse failure.
     */
    T unmarshal(InputStream value) throws Exception;
}

/*
 * Reads the whole input stream into a String through the Strings helper, for responses wanted as
 * raw text.
 */
package it.seat.gialloemergenza.app.network.marshallers;

import it.seat.gialloemergenza.app.utils.Strings;

import java.io.InputStream;

/**
 * Marshaller that transforms InputStream into String
 **/
public class StringMarshaller implements IMarshaller<String> {

    @Override
    public String unmarshal(InputStream pInput) throws Exception {
        return Strings.toString(pInput);
    }
}

/*
 * Parses a JSON stream into an instance of the class chosen at construction, through a Gson
 * instance built once per marshaller.
 */
package it.seat.gialloemergenza.app.network.marshallers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Marshaller that transforms JSON into Pojo using Gson
 **/
public class JsonMarshaller<T> implements IMarshaller<T> {

    private final Class<T> mParsedClass;
    private Gson mSerializer;

    public JsonMarshaller(Class<T> parsedclass) {
        mParsedClass = parsedclass;
        // Disabling HTML escaping only changes how Gson writes JSON; reading is unaffected.
        mSerializer = new GsonBuilder().disableHtmlEscaping().create();
    }

    @Override
    public synchronized T unmarshal(InputStream pInput) throws Exception {
        InputStreamReader lReader = new InputStreamReader(pInput);
        return mSerializer.fromJson(lReader, mParsedClass);
    }
}

/*
 * Parses an XML stream into the class chosen at construction, through one Simple Framework
 * Persister per marshaller.
 */
package it.seat.gialloemergenza.app.network.marshallers;

import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Marshaller that transforms XML into Object using Simple Framework
 **/
public class XMLMarshaller<T> implements IMarshaller<T> {

    private final Class<? extends T> mParsedClass;
    private Serializer mSerializer;

    public XMLMarshaller(Class<? extends T> pParsedclass) {
        mParsedClass = pParsedclass;
        mSerializer = new Persister();
    }

    @Override
    public synchronized T unmarshal(InputStream value) throws Exception {
        // Passing false turns off strict mode, so XML elements with no matching field are skipped
        // instead of failing the read.
        return mSerializer.read(mParsedClass, value, false);
    }
}

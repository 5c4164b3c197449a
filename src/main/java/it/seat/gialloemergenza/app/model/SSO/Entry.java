/*
 * Holds one key with its Value, read from XML child elements by Simple XML.
 */
package it.seat.gialloemergenza.app.model.SSO;

import org.simpleframework.xml.Element;

public class Entry {
    @Element
    public String key;

    @Element
    public Value value;
}

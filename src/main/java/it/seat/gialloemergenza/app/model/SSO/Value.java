/*
 * Wraps one string read from a CDATA XML element, and toString returns that string unchanged.
 */
package it.seat.gialloemergenza.app.model.SSO;

import org.simpleframework.xml.Element;

public class Value {
    @Element(data=true)
    public String item;

    @Override
    public String toString() {
        return this.item;
    }
}

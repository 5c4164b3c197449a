/*
 * Carries the echoed input address as optional XML attributes. A non-empty civ is what makes
 * LBSResponseWrapper append a house number to the addresses it builds.
 */
package it.seat.gialloemergenza.app.model.lbs;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

public class In implements Serializable {

    private static final long serialVersionUID = 1L;

    @Attribute(required = false)
    private String dug;
    @Attribute(required = false)
    private String topo;
    @Attribute(required = false)
    private String civ;

    public String getDug() {
        return dug;
    }

    public String getTopo() {
        return topo;
    }

    public String getCiv() {
        return civ;
    }
}

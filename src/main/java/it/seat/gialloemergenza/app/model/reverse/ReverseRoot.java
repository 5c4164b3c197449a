/*
 * Maps the RevGeo_Out root of a reverse-geocoding response to its list of RevGeoData candidates.
 */
package it.seat.gialloemergenza.app.model.reverse;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "RevGeo_Out")
public class ReverseRoot implements Serializable {

    private static final long serialVersionUID = 1L;

    @ElementList(empty = true, name = "RevGeo_Choice")
    private ArrayList<RevGeoData> choice;

    /**
     * Returns the parsed list itself rather than a copy, so edits to it change this root.
     */
    public ArrayList<RevGeoData> getChoice() {
        return choice;
    }

}

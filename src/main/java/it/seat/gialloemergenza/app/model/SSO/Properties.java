/*
 * Lists Entry items read from repeated inline "entry" XML elements, with no wrapping list element.
 */
package it.seat.gialloemergenza.app.model.SSO;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class Properties {
    @ElementList(entry="entry", inline = true)
    public List<Entry> entries;
}

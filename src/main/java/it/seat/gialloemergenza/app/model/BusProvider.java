/*
 * Gates one static Otto bus, shared by all instances, behind a pause switch: each instance
 * remembers its objects and keeps them registered only while resumed.
 */
package it.seat.gialloemergenza.app.model;

import com.squareup.otto.Bus;

import java.util.HashSet;
import java.util.Set;

public class BusProvider {

	private final Set<Object>	objects = new HashSet<Object>();
	private static final Bus BUS = new Bus();
	private boolean active;

	public static Bus getBus() {
		return BUS;
	}

	public void register(Object obj) {
		objects.add(obj);
		if (active)
			getBus().register(obj);
	}

	public void unregister(Object obj) {
		objects.remove(obj);
		if (active)
			getBus().unregister(obj);
	}

	/**
	 * Posting ignores the pause state; only this instance's own subscribers are off the bus while
	 * paused.
	 */
	public void post(Object event) {
		getBus().post(event);
	}

	public void paused() {
		active = false;
		for (Object obj : objects)
			getBus().unregister(obj);
	}

	public void resumed() {
		active = true;
		for (Object obj : objects)
			getBus().register(obj);
	}

}

/*
 * Inflates a caller-chosen layout and gives its content and progress views the two container ids
 * declared here, in place of their platform ids.
 */
package it.seat.gialloemergenza.app.widget;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PatchedListFragment extends ListFragment
{

	static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;
	static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;

	public View onCreateView(int layout, LayoutInflater inflater,
	    ViewGroup container, Bundle savedInstanceState)
	{

		// The container argument is not used, since the layout is inflated with no parent.
		View v = inflater.inflate(layout, null);
		// Set up content ids
		v.findViewById(android.R.id.content).setId(INTERNAL_LIST_CONTAINER_ID);
		// The layout must hold views with both platform ids, or setId is called on null.
		v.findViewById(android.R.id.progress).setId(INTERNAL_PROGRESS_CONTAINER_ID);
		return v;
	}
}

/*
 * Supplies place suggestions to an auto-complete field. Its Filter searches the locally loaded
 * location list, then the town list, and optionally the TQ list. Only when those searches give
 * null does it ask the LBS web service, whose answers are cached by query text. publishResults
 * moves the found array into mResult and refreshes the list. The filtering lock lets the caller
 * skip exactly one filter pass. The web request URL needs the coordinates given through
 * setLastLocation; without them the request throws and the error is only logged.
 */
package it.seat.gialloemergenza.app.model.adapter;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import it.seat.gialloemergenza.app.BackgroundLocationService;
import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.ConstantsHost;
import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.map.search.LocationsReader;
import it.seat.gialloemergenza.app.model.lbs.LBSResponseWrapper;
import it.seat.gialloemergenza.app.model.lbs.LBSRoot;
import it.seat.gialloemergenza.app.utils.Strings;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import timber.log.Timber;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

	/**
	 * Keeps the row's text view in the view tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView item;
	}

	/**
	 * Sets the size of the initial result array and the limit passed to the location and web
	 * searches.
	 */
	private static int maxResult = Constants.MAX_AUTOCOMPLETE_RESULTS;
	/**
	 * Starts true, so the first filter pass after construction is skipped; that pass also clears
	 * the flag.
	 */
	private boolean filteringLock = true;
	private boolean searchTQ = false;
	private LayoutInflater mInflater;
	private LocationsReader.LocationStruct[] mResult;
	private Context mContext;

	private LocationsReader.LocationStruct[] mLocation;
	private LocationsReader.LocationStruct[] mTown;

	private Location mLastLocation;
	private BackgroundLocationService mGpsManager;

	/**
	 * The third constructor argument true makes this map access-ordered, so it works as an LRU
	 * cache: once a put brings the size to 21, removeEldestEntry drops the query least recently
	 * read or written, which keeps at most 20.
	 */
	private LinkedHashMap<String, LocationsReader.LocationStruct[]> mCache = new LinkedHashMap<String, LocationsReader.LocationStruct[]>(20, 0.75f, true) {
		private static final long serialVersionUID = 1L;
		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, LocationsReader.LocationStruct[]> eldest) {
			return size() > 20;
		}
		@Override
		public LocationsReader.LocationStruct[] remove(Object key) {
			return super.remove(key);
		}
	};

	public AutoCompleteAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Starts with maxResult null slots, so getCount reports maxResult before any filtering and
		// getItem returns null for those rows.
		mResult = new LocationsReader.LocationStruct[maxResult];
	}

	public AutoCompleteAdapter(Context context, boolean activeSearchTQ) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mResult = new LocationsReader.LocationStruct[maxResult];
		searchTQ = activeSearchTQ;
	}

	public int getCount() {
		return (mResult != null) ? mResult.length : 0;
	}

	public String getItem(int position) {
		// An entry with weight -1 shows its plain name, lowercased and then passed to
		// Strings.capitalize; any other entry shows its preformatted text.
		return (getResult(position) != null) ? 
                (getResult(position).weight == -1) ? Strings.capitalize(getResult(position).plain.toLowerCase()) : getResult(position).format 
                : null;
	}

	public LocationsReader.LocationStruct getResult(int position) {
		// Has no bounds check: position must be below mResult.length.
		return (mResult != null) ? mResult[position] : null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflateView(convertView);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		String result = getItem(position);
		// A null item leaves the row's text as it is, including text from a recycled view.
		if (result != null) {
			holder.item.setText(result);
		}
		return convertView;
	}

	private View inflateView(View convertView) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.autocomplete_list_item, null);
			holder.item = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		}
		return convertView;
	}

    /**
     * Supplies the longitude and latitude that are added to every LBS request URL.
     */
    public void setLastLocation(Location mLastLocation) {
        this.mLastLocation = mLastLocation;
    }

    public Location getLastLocation() {
        return mLastLocation;
    }

    public void disableFilterLock() {
		this.filteringLock = false;
		Timber.d("%d filteringLock Setter %s", Calendar.getInstance().getTimeInMillis(), this.filteringLock);
	}

	/**
	 * Makes the next performFiltering call return null without searching; that call clears the
	 * lock again, so only one pass is skipped.
	 */
	public void enableFilterLock() {
		this.filteringLock = true;
		Timber.d("%d filteringLock Setter %s", Calendar.getInstance().getTimeInMillis(), this.filteringLock);
	}

    private Filter myFilter = new Filter() {

		protected FilterResults performFiltering(CharSequence constraint) {

			Timber.d("%d filteringLock Filter %s", Calendar.getInstance().getTimeInMillis(), filteringLock);

			// Returning null makes publishResults invalidate the list and leave mResult unchanged.
			if (filteringLock) {
				disableFilterLock();
				return null;
			}
			// Text equal to the current-position label, compared ignoring case and surrounding
			// spaces, is not searched.
			if (constraint != null && constraint.toString().trim().equalsIgnoreCase(mContext.getString(R.string.common_currposition))) {
				return null;
			}

			LocationsReader.LocationStruct[] result = null;

			FilterResults filterResults = new FilterResults();

			String comp = (constraint != null) ? constraint.toString().trim() : null;

			LocationsReader.StatusReader status = LocationsReader.getStatusFileReader();

			Timber.d("file status: %s, comp = %s", status, comp);

			// Nothing is searched, not even on the web, until LocationsReader reports its file as
			// processed; until then the result stays null.
			if (status == LocationsReader.StatusReader.PROCESSED && comp != null) {

				LocationsReader.LocationStruct[] townResults; 

				// The location and town arrays are fetched lazily once and then kept for the life
				// of the adapter.
				if (mLocation == null) {
					mLocation = LocationsReader.getLocation();
				}
				if (mTown == null) {
					mTown = LocationsReader.getTown();
				}

				// A cached query skips all searches, local and web.
				if (!mCache.containsKey(comp)) {

					result = LocationsReader.searchDichotomic(mLocation, comp, maxResult);
					// Town matches fill the remaining slots: if maxResult were 10 and there were 7
					// location hits, the town search would be limited to 3.
					if (result == null || result.length < maxResult) {
						int i = (result == null) ? 0 : result.length;
						townResults = LocationsReader.searchDichotomic(mTown, comp, maxResult - i );
						if (townResults != null) {
							result = LocationsReader.arrayAppend(result, townResults);
						}
					} 

					Timber.d("AutoCompleteAdapter counter result %d, %s", (result != null) ? result.length : 0, comp );

					// The TQ list adds at most two matches, and only to a non-null result below
					// capacity, so the array can end up one longer than maxResult.
					if (searchTQ && 
							result != null &&
							result.length < maxResult) {
						LocationsReader.LocationStruct[] tq = LocationsReader.searchDichotomic(LocationsReader.getTQElement(), comp, 2);
						if (tq != null) {
							result = LocationsReader.arrayAppend(result, tq);
						}
					}

					try {
						// The web service is consulted only when every local search gave null;
						// only its answers are put in the cache.
						if (result == null) {
							if (comp != null && !comp.trim().equals("")) {
								LBSRoot lbs = lbsRequest(comp, null, maxResult); 
								result = LBSResponseWrapper.getLocationStruct(lbs);
								if (result != null) {
									mCache.put(comp, result);
								}
							}
						}
					} catch (Exception e) {
						Timber.e(e, "Errore performFiltering");
					}

				} else {
					result = mCache.get(comp);
				}

			}

			filterResults.values = result;
            filterResults.count = (result != null) ? result.length : 0;

			return filterResults;
		}

		protected void publishResults(CharSequence contraint, FilterResults results) {

            // A skipped or empty result keeps the previous mResult and only invalidates the list.
            if (results != null && results.count > 0) {
				mResult = (LocationsReader.LocationStruct[]) results.values;
                notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

        // Builds the URL from the encoded query, the LBS_PARAM_TOPOTIPO parameter filled with 0
        // and size, and the last location as float longitude and latitude, then parses the XML
        // reply into LBSRoot. A non-200 status recurses with the last Location header as url,
        // which skips URL building. Errors are logged, and the method then returns null.
        private LBSRoot lbsRequest(String key, String url, int size) {

            LBSRoot ret = null;

            // Each call creates and closes its own client, so a redirect opens a second one.
            AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android-Tuttocitta");

            if (url == null) {
                url = String.format(ConstantsHost.LBS, Uri.encode(key));
                url += String.format(
                        "&" + Constants.LBS_PARAM_TOPOTIPO,
                        0,
                        size);

                // Locale.US keeps the decimal separator a dot whatever the device locale is.
                url += String.format(Locale.US, "&" + Constants.LBS_PARAM_GEO, (float) mLastLocation.getLongitude(), (float) mLastLocation.getLatitude());
            }

            HttpGet get = null;

            try {
                Timber.d("url = %s", url);
                // If the URI is rejected, get stays null and the execute below fails into the
                // "errore lbsRequest 2" handler.
                get = new HttpGet(new URI(url));
            } catch (URISyntaxException e1) {
                Timber.e(e1, "errore lbsRequest 0");
            }

            try {
                AndroidHttpClient.modifyRequestToAcceptGzipResponse(get);
                HttpResponse response = httpClient.execute(get);
                if (response.getStatusLine().getStatusCode() == 200) {
                    Serializer serializer = new Persister();
                    InputStream input = AndroidHttpClient.getUngzippedContent(response.getEntity());
                    String xmlData = Strings.toString(input);
                    try {
                        Reader reader = new StringReader(xmlData);
                        // Passing false reads in non-strict mode, so XML elements that LBSRoot
                        // does not map are ignored.
                        ret = serializer.read(LBSRoot.class, reader, false);
                    } catch (Exception e1) {
                        Timber.e(e1, "errore lbsRequest 1");
                    }
                } else {
                    // Follow the redirect to the last Location header
                    Header[] headers = response.getHeaders("Location");
                    if (headers != null && headers.length != 0) {
                        url = headers[headers.length - 1].getValue();
                        ret = lbsRequest(key, url, size);
                    }
                }
            } catch (Exception e1) {
                Timber.e(e1, "errore lbsRequest 2");
            }

            httpClient.close();

            return ret;
        }

	};

	public Filter getFilter() {
		return myFilter;
	}

}

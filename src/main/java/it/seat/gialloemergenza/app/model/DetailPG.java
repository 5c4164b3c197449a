/*
 * Model of a listing detail response: an ok flag and a detail with contact data, clusters,
 * category and a review summary. Clusters are found by title, and phones are also offered as an
 * array of numbers.
 */
package it.seat.gialloemergenza.app.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class DetailPG {
	public boolean	isOk;

	public Detail	detail;

	public class Detail {

		public String					name, city, country, address, logo, urlDetailMobile, description;
		public ArrayList<Cluster>	clusters;
		public Category				category;
		public ArrayList<String>	emails;
		@ElementList(type = NumberInfo.class, required = false)
		private List<NumberInfo>	phones;
		private Comments			comments;
		private float				rating;

		/**
		 * Cluster titles that getClusterByKey can look up.
		 */
		public final static String	SERVICES_KEY	= "Servizi", OUVERTURES_KEY = "Apertura", BRANDS_KEY = "Marchi trattati";

		public Cluster getClusterByKey(String key) {
			// Returns the first cluster whose title equals key, skipping untitled ones; null when
			// there are no clusters or no match.
			if (clusters != null)
				for (Cluster cluster : clusters)
					if (cluster.getTitle() != null && cluster.getTitle().equals(key))
						return cluster;
			return null;
		}

		public List<NumberInfo> getPhones() {
			return phones;
		}

		public CharSequence[] getPhonesArray() {
			// phones is optional in the mapping; when it is absent the array is empty.
			if (getPhones() == null)
				return new String[0];
			// Keeps list order; the array is a String[] behind the CharSequence type, e.g. two
			// entries give their numbers at indexes 0 and 1.
			CharSequence[] array = new String[getPhones().size()];
			int index = 0;
			for (NumberInfo number : getPhones()) {
				array[index] = number.number;
				index++;
			}
			return array;
		}

		public float getRating() {
			// Rating and review count both read 0 when the response has no comments block.
			return comments == null ? 0 : comments.getAverage();
		}

		public int getReviewCount() {
			return comments == null ? 0 : comments.getTotal();
		}

		private class Comments {
			private int	total;
			private float	average;

			public int getTotal() {
				return total;
			}

			public float getAverage() {
				return average;
			}

		}
	}

}

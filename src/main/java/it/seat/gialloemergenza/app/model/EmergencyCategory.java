/*
 * Simple XML model of an emergency search page: paging counters and a list of results, each with
 * branches that carry a logo, phone numbers and a mobile detail URL. Elements not marked required
 * = false must be present, or Simple fails the whole parse. getFirstResult and getFirstItem return
 * null rather than throw when their list is empty or absent.
 */
package it.seat.gialloemergenza.app.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EmergencyCategory implements Serializable {
	@Element(name = "status")
	private int					status;

	@ElementList
	private List<EmergencyResult>	results;

	@Element(name = "current_page")
	private int					current_page;

	@Element(name = "result_count")
	private int					result_count;

	@Element(name = "max_results")
	private int					max_results;

	public EmergencyResult getFirstResult() {
		return results != null && results.size() > 0 ? results.get(0) : null;
	}

	public List<EmergencyResult> getResults() {
		return results;
	}

	public int getStatus() {
		return status;
	}

	public int getCurrent_page() {
		return current_page;
	}

	public int getResult_count() {
		return result_count;
	}

	public int getMax_results() {
		return max_results;
	}

	@Root
	public static class EmergencyResult implements Serializable {

		@Element(name = "id")
		private String					id;

		public List<EmergencyBranch> getBranches() {
			return branches;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * First branch, or null by the same rule as getFirstResult.
		 */
		public EmergencyBranch getFirstItem() {
			return branches != null && branches.size() > 0 ? branches.get(0) : null;
		}

		@Element(name = "name")
		private String					name;

		@Element(name = "title")
		private String					title;

		@ElementList
		private List<EmergencyBranch>	branches;

		@Root
		public static class EmergencyBranch implements Serializable {
			/**
			 * Optional, so a branch may have a null id.
			 */
			@Element(name = "id", required = false)
			private String				id;

			@Element(name = "name")
			private String				name;

			@Element(name = "logo")
			private String				logo;

			/**
			 * The ws element is optional; when absent the engine stays 1.
			 */
			@Element(name = "ws", required = false)
			private int					engine			= 1;

			/**
			 * Optional, so phones may be null.
			 */
			@ElementList(type = NumberInfo.class, required = false)
			private List<NumberInfo>	phones;

			@Element(name = "urldetailmobile")
			private String				urlDetailMobile;

			public String getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public String getLogo() {
				return logo;
			}

			public List<NumberInfo> getPhones() {
				return phones;
			}

			public String getUrlDetailMobile() {
				return urlDetailMobile;
			}

			public String getResourceName() {
				if (logo == null)
					return null;
				else {
					// Drops the extension after the last dot, unless the dot is first: logo.png
					// gives logo, while .png stays whole.
					int end = (logo.lastIndexOf(".") > 0) ? logo.lastIndexOf(".") : logo.length();
					return logo.substring(0, end);
				}
			}

			public int getEngine() {
				return engine;
			}

		}
	}
}

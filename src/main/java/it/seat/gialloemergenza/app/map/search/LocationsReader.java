/*
 * Loads location lists from asset text files and offers prefix search over them. initFile starts
 * one background thread that fills mLocation and mTown through loadFile and builds mTQElement from
 * Constants.TQSECTION, then marks the status PROCESSED. setAssets has to be called before that,
 * because loadFile opens its files through mAssets. Callers poll getStatusFileReader and read the
 * arrays through the getters. searchDichotomic binary-searches a sorted array for an entry that
 * starts with the query, and findRange widens that hit to the whole run of matching entries, sorts
 * the run by weight and trims it to maxResult.
 */
package it.seat.gialloemergenza.app.map.search;

import android.content.res.AssetManager;

import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.model.adapter.wrapper.TrovaQuiItem;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;

import timber.log.Timber;

public class LocationsReader {

	/**
	 * Progress of the one-time background load; only initFile and the loader thread change it.
	 */
	public enum StatusReader {
		NO_PROCESSED,
		PROCESSING,
		PROCESSED
	}

	public static class LocationStruct {
		/**
		 * plain is the key that searchString and findRange compare with the upper-cased query. For
		 * file entries, format and weight come from the second and third '#' fields; for TQ
		 * entries they hold the item id and -1.
		 */
		public String plain;
		public String format;
		public int weight;
	}

	private static AssetManager mAssets;

	/**
	 * Volatile so the loader thread's assignments are visible to callers of the getters; each
	 * array is null until the loader or a setter assigns it.
	 */
	private static volatile LocationStruct[] mLocation;
	private static volatile LocationStruct[] mTown;
	private static volatile LocationStruct[] mTQElement;

	private static final String separator = "#";

	/**
	 * The loader writes this last, so a reader that sees PROCESSED also sees all three arrays
	 * assigned.
	 */
	private static volatile StatusReader statusFileReader = StatusReader.NO_PROCESSED;

	private static Comparator<LocationStruct> mComparator = new Comparator<LocationStruct>() {
		@Override
		public int compare(LocationStruct lhs, LocationStruct rhs) {
			// Ascending weight, compared rather than subtracted, so extreme weights cannot
			// overflow.
			return ((lhs.weight < rhs.weight) ? -1 : ((lhs.weight > rhs.weight) ? 1 : 0));
		}
	};

	private static Comparator<LocationStruct> mComparatorTQ = new Comparator<LocationStruct>() {
		@Override
		public int compare(LocationStruct lhs, LocationStruct rhs) {
			// Orders TQ entries by plain ignoring case, giving the sorted order the binary search
			// relies on.
			return lhs.plain.compareToIgnoreCase(rhs.plain);
		}
	};

	public synchronized static void initFile(){
		// The thread object is built on every call but started only while the status is still
		// NO_PROCESSED; the synchronized check-and-set below allows at most one start.
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					mLocation = loadFile("file/localita_it.txt");
					mTown = loadFile("file/frazioni_it.txt");
					mTQElement = convertTQElement();

					// Reached only when both loads and the TQ conversion return without throwing.
					statusFileReader = StatusReader.PROCESSED;
				}
				catch (ArrayIndexOutOfBoundsException e) {
					// Failures are only logged: the status stays PROCESSING, so later initFile
					// calls start nothing, and any arrays assigned before the failure remain.
					Timber.e(e,"exception file reader");
				}
				catch (FileNotFoundException e) {
					Timber.e(e,"exception file reader");
				}
				catch (IOException e) {
					Timber.e(e,"exception file reader");
				} catch (Exception e) {
					Timber.e(e,"exception file reader");
				}
			}
		});
		if (statusFileReader == StatusReader.NO_PROCESSED){
			statusFileReader = StatusReader.PROCESSING;
			th.start();
		}

	}

	public static LocationStruct[] getTown() {
		return mTown;
	}

	public static LocationStruct[] getLocation() {
		return mLocation;
	}

	public static LocationStruct[] getTQElement() {
		return mTQElement;
	}

	public static void setAssets(AssetManager assets) {
		mAssets = assets;
	}

	/**
	 * Reads one asset file whose first line is the entry count, which sizes the array; each later
	 * line is split on '#' into plain, format and an integer weight. Example: the lines "2",
	 * "AB#Ab#7", "AC#Ac#3" yield two entries in file order, with weights 7 and 3. More data lines
	 * than the count raise ArrayIndexOutOfBoundsException, fewer leave null slots at the end, and
	 * a non-numeric count or weight raises NumberFormatException.
	 */
	private synchronized static LocationStruct[] loadFile(String filename) throws FileNotFoundException, IOException, ArrayIndexOutOfBoundsException, Exception {
		LocationStruct[] array = null;

		int index = 0;

		InputStream fstream = mAssets.open(filename, AssetManager.ACCESS_UNKNOWN);

		// Get the object of DataInputStream
		DataInputStream in = new DataInputStream(fstream);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String strLine;

		Calendar start = Calendar.getInstance();
		int i = 0;

		// the first line holds the number of entries, the others are "plain#format#weight"
		while ((strLine = br.readLine()) != null) {
			if(i==0){
				array = new LocationStruct[Integer.valueOf(strLine)];
				i++;
			}
			else {
				String[] split = strLine.split(separator);
				array[index] = new LocationStruct();
				array[index].plain = split[0];
				array[index].format = split[1];
				array[index++].weight = Integer.valueOf(split[2]);
			}
		}

		in.close();
		Calendar finish = Calendar.getInstance();

		// Elapsed load time in milliseconds, used only for the debug log.
		final long result = finish.getTimeInMillis() - start.getTimeInMillis();

		Timber.d("caricamento file %s in %d", filename, result);
		return array;	
	}

	public static LocationStruct[] searchDichotomic(LocationStruct[] list, String search, int maxResult){
		LocationStruct[] ret = null;
		int i;

		// A null or blank query, or a null list, returns null without searching.
		if (search != null && !search.trim().equals("") && list!=null){
			i = searchString(list, search);

			Timber.d("first = %s", i);

			// A negative index means no entry starts with the query, so ret stays null.
			if(i>=0){
				ret =  findRange(list, search, i, maxResult);
			}

		}
		return ret;
	}

	/**
	 * Binary search that compares the query, upper-cased with the Italian locale, against each
	 * entry's plain cut to the query's length, so a match means the entry starts with the query.
	 * It needs vett sorted ascending by plain, with plain in upper case, because compareTo is
	 * case-sensitive. It returns the index of some matching entry, not necessarily the first, or
	 * -(insertion point + 1) when there is none, which is always negative.
	 */
	public static int searchString(LocationStruct[] vett, String value) {
		int ini, fin, mid, idx = -1;
		boolean found = false;
		ini = 0;
		fin = vett.length;
		String text = value.toUpperCase(Locale.ITALY);
		String subVal;

		// binary search on the prefix of each entry
		while ( (ini<fin) && !found ) {
			// Adding half the span to ini keeps the sum from overflowing int.
			mid = ini + (fin - ini)/2;

			subVal = vett[mid].plain;
			// Entries shorter than the query are compared whole and so can never equal it.
			if(subVal.length()>text.length()) {
				subVal = subVal.substring(0, text.length());
			}
			if( text.compareTo(subVal) < 0 ){
				fin = mid;
			}else if( text.compareTo(subVal) > 0 ){
				ini = mid+1;
			}else{
				found = true;
				idx = mid;
			}
		}
		if( !found ){
			idx = -(ini+1);
		}
		return idx;
	}

	/**
	 * Expands the hit at first into the contiguous run of entries that start with filter: the
	 * first loop walks down, the second walks up, giving first as the inclusive start and last as
	 * the exclusive end. Example: with plain values AA, ABA, ABB, AC, filter "ab" and hit 2, the
	 * walk down stops at AA, so first becomes 1; the walk up stops at AC, so last is 3, and two
	 * entries are copied.
	 */
	public static LocationStruct[] findRange(LocationStruct[] list,String filter,int first, int maxResult) {

		int last = first;
		String subVal;
		String text = filter.toUpperCase(Locale.ITALY);

		first -=1;

		while (first>=0){
			subVal = list[first].plain;
			if(subVal.length()>text.length()){
				subVal = subVal.substring(0, text.length());
			}


			if (!subVal.startsWith(text)){
				break;
			}
			first--;
		}

		// The down loop stops one below the run, or at -1, so this steps back to the first match.
		first +=1;

		while (true){
			last +=1;
			if (last>=list.length) break;

			subVal = list[last].plain;
			if(subVal.length()>text.length()){
				subVal = subVal.substring(0, text.length());
			}

			if (!subVal.startsWith(text)){
				break;
			}

		}

		LocationStruct[] retRange = new LocationStruct[last-first];

		for (int i=0; i<(last-first);i++){
			retRange[i] = list[first + i];
		}

		// Sorts ascending by weight. Arrays.sort on objects is stable, so equal weights, such as
		// the -1 of every TQ entry, keep their list order.
		Arrays.sort(retRange,mComparator);

		// Only the maxResult lowest-weight entries are kept; when maxResult is at least the run
		// length, the whole run is returned.
		if(maxResult<retRange.length){
			LocationStruct[] retMaxRange = new LocationStruct[maxResult];

			for (int i = 0; i<maxResult;i++){
				retMaxRange[i] = retRange[i];
				Timber.d(retMaxRange[i].plain);
			}

			retRange = retMaxRange;
		}


		return retRange;

	}

	/**
	 * Returns b when a is null (so null when both are), a when b is null, and otherwise a new
	 * array holding a's entries followed by b's. Example: lengths 2 and 3 give 5 slots, with
	 * indices 0-1 from a and 2-4 from b. When one side is null, the other array itself is
	 * returned.
	 */
	public static LocationStruct[] arrayAppend(LocationStruct[] a, LocationStruct[] b) {
		LocationStruct[] result = b;

		if (a!= null)
		{
			if (b==null)
			{
				result = a;
			}
			else
			{
				int result_size = a.length + b.length;
				result = new LocationStruct[result_size];
				int da = 0, db = 0;

				for(int i = 0; i< result_size;i++){
					if(i<a.length){
						result[i] = a[da];
						da++;
					}
					else{
						result[i] = b[db];
						db++;
					}
				}


			}
		}

		return result;
	}

	public static StatusReader getStatusFileReader() {
		return statusFileReader;
	}

	/**
	 * Replaces the loaded array without touching the status.
	 */
	public synchronized static void setLocation(LocationStruct[] location) {
		mLocation = location;
	}

	public synchronized static void setTown(LocationStruct[] town) {
		mTown = town;
	}

	/* trovaQui conversion*/

	private static LocationStruct[] convertTQElement() {
		// Builds the TQ search array from every item of every Constants.TQSECTION section. A first
		// pass sums the section lengths to size the array, and a second pass fills it with the
		// upper-cased text as plain, the id as format and weight -1. The array is then sorted by
		// plain so searchString can use it.
		int index = 0;
		int size = 0;

		Set<String> rubriche = Constants.TQSECTION.keySet();
		for (String rubrica : rubriche) {
			size += Constants.TQSECTION.get(rubrica).length;
		}

		LocationStruct[] array = new LocationStruct[size];
		for (String rubrica : rubriche) {
			for (TrovaQuiItem item : Constants.TQSECTION.get(rubrica)) {
				array[index] = new LocationStruct();
				// This toUpperCase uses the default locale, while the search query is upper-cased
				// with Locale.ITALY.
				array[index].plain = item.getText().toUpperCase();
				array[index].format = item.getId();
				array[index++].weight = -1;
			}
		}
		Arrays.sort(array,mComparatorTQ);
		return array;
	}

	/**
	 * Linear scan over every section; returns the first item whose id equals id, or null when none
	 * does.
	 */
	public static TrovaQuiItem searchTQForID(String id) {
		Set<String> rubriche = Constants.TQSECTION.keySet();
		for (String rubrica : rubriche) {
			for (TrovaQuiItem item : Constants.TQSECTION.get(rubrica)) {
				if(item.getId().equals(id)){
					return item;
				}
			}
		}
		return null;
	}

	/* ATM in town*/

	public static String[] getATMTown(){
		// A new array is built on each call, so callers may change it without affecting later
		// calls; all names are lower case.
		return new String[]{
				"abbiategrasso",
				"affori",
				"agrate brianza",
				"aicurzio",
				"albairate",
				"arcore",
				"assago",
				"baggio",
				"bareggio",
				"barona",
				"basiano",
				"bellinzago lombardo",
				"bellusco",
				"bergamo",
				"bernareggio",
				"bresso",
				"brugherio",
				"bruzzano",
				"buccinasco",
				"burago di molgora",
				"busnago",
				"bussero",
				"cambiago",
				"camparada",
				"caponago",
				"capriate san gervasio",
				"carnate",
				"carugate",
				"casatenovo",
				"cassano d'adda",
				"cassina de' pecchi",
				"cavenago di brianza",
				"cernusco sul naviglio",
				"cesano boscone",
				"chiaravalle milanese",
				"cinisello balsamo",
				"cologno monzese",
				"concorezzo",
				"cormano",
				"cornaredo",
				"cornate d'adda",
				"correzzana",
				"corsico",
				"crescenzago",
				"cusago",
				"cusano milanino",
				"dalmine",
				"desio",
				"figino",
				"gaggiano",
				"gessate",
				"gorgonzola",
				"gorla",
				"gratosoglio",
				"greco",
				"grezzago",
				"inzago",
				"lambrate",
				"lesmo",
				"limbiate",
				"lissone",
				"locate di triulzi",
				"masate",
				"merate",
				"mezzago",
				"milano",
				"monza",
				"muggiò",
				"musocco",
				"niguarda",
				"nova milanese",
				"novate milanese",
				"opera",
				"ornago",
				"ortica",
				"paderno d'adda",
				"paderno dugnano",
				"pero",
				"peschiera borromeo",
				"pessano con bornago",
				"pieve emanuele",
				"pioltello",
				"ponte lambro",
				"pozzo d'adda",
				"precotto",
				"quarto oggiaro",
				"quinto romano",
				"quintosole",
				"rho",
				"robbiate",
				"rogoredo",
				"roncello",
				"ronco briantino",
				"rosate",
				"rozzano",
				"san donato milanese",
				"san giuliano milanese",
				"segrate",
				"senago",
				"sesto san giovanni",
				"settimo milanese",
				"sulbiate",
				"trenno",
				"trezzano rosa",
				"trezzano sul naviglio",
				"trezzo sull'adda",
				"usmate velate",
				"vaiano valle",
				"vaprio d'adda",
				"varedo",
				"vedano al lambro",
				"verderio superiore",
				"vermezzo",
				"vialba",
				"villasanta",
				"vimercate",
				"vimodrone"
		};
	}

	public static String[] getT5Town(){
		// As with getATMTown, each call returns a fresh array of lower-case names.
		return new String[]{
				"alba",
				"alpignano",
				"andezeno",
				"asti",
				"avigliana",
				"balangero",
				"barca",
				"beinasco",
				"bertolla",
				"borgaro torinese",
				"bosconero",
				"brandizzo",
				"bruino",
				"caluso",
				"cambiano",
				"candiolo",
				"caselle torinese",
				"castagneto po",
				"castellamonte",
				"castiglione torinese",
				"cavoretto",
				"ceres",
				"chieri",
				"chivasso",
				"ciriò",
				"collegno",
				"cumiana",
				"cunico",
				"cuorgnò",
				"druento",
				"falchera",
				"favria",
				"feletto",
				"forno canavese",
				"gassino torinese",
				"germagnano",
				"giaveno",
				"grosso",
				"grugliasco",
				"ivrea",
				"lanzo torinese",
				"leinò",
				"mathi",
				"mazzò",
				"mercenasco",
				"mezzenile",
				"moncalieri",
				"montalenghe",
				"montanaro",
				"nichelino",
				"nole",
				"oglianico",
				"orbassano",
				"orio canavese",
				"ozegna",
				"pecetto torinese",
				"pessinetto",
				"pianezza",
				"pinerolo",
				"pino torinese",
				"piossasco",
				"pont canavese",
				"reaglie",
				"reano",
				"rivalta di torino",
				"rivarolo canavese",
				"rivoli",
				"rondissone",
				"salassa",
				"san benigno canavese",
				"san maurizio canavese",
				"san mauro torinese",
				"san raffaele cimena",
				"sangano",
				"santena",
				"settimo torinese",
				"strambino",
				"superga",
				"torino",
				"torrazza piemonte",
				"trana",
				"traves",
				"trofarello",
				"valperga",
				"vauda canavese",
				"venaria reale",
				"villanova canavese",
				"villarbasse",
				"villaretto",
				"vinovo",
				"vische",
				"volpiano"
		};
	}
}

/*
 * Main screen that builds the category panels, the emergency panel and the side drawer, and routes
 * user actions, bus events and incoming links between them. init parses the raw categories XML
 * into a Child model and, in one fragment transaction, puts one CategoryFragment in each
 * OverlapLayout child, the EmergencyCategoryFragment in the next child and a DrawerFragment in the
 * left drawer. OverlapLayout expand and collapse callbacks are forwarded by position to the
 * fragments in the overlap containers. An emergency list is pushed on the back stack under
 * EMERGENCY_FRAGMENT and popped again when a panel expands or back is pressed. Push notifications
 * and deep links wait until the headless EmptyFragment attaches. The badge is kept current through
 * a preferences listener registered only between onResume and onPause.
 */
package it.seat.gialloemergenza.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.otto.Subscribe;

import it.seat.gialloemergenza.app.BackgroundLocationService;
import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.map.search.LocationsReader;
import it.seat.gialloemergenza.app.model.Category;
import it.seat.gialloemergenza.app.model.Child;
import it.seat.gialloemergenza.app.model.EmergencyCategory;
import it.seat.gialloemergenza.app.model.PushNotification;
import it.seat.gialloemergenza.app.model.SSO.LoginResponse;
import it.seat.gialloemergenza.app.model.lbs.LBSResponseWrapper;
import it.seat.gialloemergenza.app.model.lbs.LBSRoot;
import it.seat.gialloemergenza.app.network.NetworkService;
import it.seat.gialloemergenza.app.network.event.HTTPResponseReceivedEvent;
import it.seat.gialloemergenza.app.sensor.event.LocationEvent;
import it.seat.gialloemergenza.app.ui.fragment.AuthenticatedFragment_;
import it.seat.gialloemergenza.app.ui.fragment.CallStatisticsFragment;
import it.seat.gialloemergenza.app.ui.fragment.CategoryFragment;
import it.seat.gialloemergenza.app.ui.fragment.CategoryFragment_;
import it.seat.gialloemergenza.app.ui.fragment.DrawerFragment;
import it.seat.gialloemergenza.app.ui.fragment.DrawerFragment_;
import it.seat.gialloemergenza.app.ui.fragment.DrawerWebViewFragment_;
import it.seat.gialloemergenza.app.ui.fragment.EmergencyCategoryFragment;
import it.seat.gialloemergenza.app.ui.fragment.EmergencyCategoryFragment_;
import it.seat.gialloemergenza.app.ui.fragment.EmergencyListFragment;
import it.seat.gialloemergenza.app.ui.fragment.EmergencyListFragment_;
import it.seat.gialloemergenza.app.ui.fragment.EmptyFragment;
import it.seat.gialloemergenza.app.ui.fragment.SearchProgressDialogFragment;
import it.seat.gialloemergenza.app.utils.Statistics;
import it.seat.gialloemergenza.app.utils.Utility;
import it.seat.gialloemergenza.app.widget.OverlapLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.simpleframework.xml.core.Persister;

import timber.log.Timber;

@EActivity(R.layout.activity_main)
@OptionsMenu(R.menu.main)
public class MainActivity extends BaseActionActivity implements EmergencyCategoryFragment.EmergencyClickListener,
		OverlapLayout.ExpandListener, SharedPreferences.OnSharedPreferenceChangeListener,
		EmptyFragment.OnFragmentAttachedListener, DrawerFragment.OnDrawerItemClickListener {

	public static final int DEFAULT_BACKGROUND_OFFSET = -100;

	/**
	 * Tag for the call-statistics dialog; callStatisticsClick removes any fragment already under
	 * this tag before showing a new one.
	 */
	public static final String DIALOG_CALLSTATISTICS_FRAGMENT = "dialog_callstatistics";
	public static final String DIALOG_REVIEW_FRAGMENT = "dialog_review";
	/**
	 * Used both as the tag of the emergency category fragment and as the back-stack name of the
	 * emergency list, which onExpand and onBackPressed pop inclusively by this name.
	 */
	public static final String EMERGENCY_FRAGMENT = "emergency_fragment";
	/**
	 * Tag and back-stack name of the page opened from the drawer; onBackPressed and logout pop it
	 * inclusively.
	 */
	public static final String TAG_DRAWER_FRAGMENT = "drawer";
	/**
	 * Back-stack name that onBackPressed tries to pop before TAG_DRAWER_FRAGMENT while the drawer
	 * is open.
	 */
	public static final String TAG_DRAWER_FRAGMENT_LIST = "drawerlist";
	
	/**
	 * Intent extra key for mPushNotification; handleCustomUri removes it from the intent once the
	 * notification is handled.
	 */
	public static final String EXTRA_PUSH_NOTIFICATION = "mPushNotification";
	public static final String EXTRA_MESSAGE = "message";
	
	/**
	 * Its children are the panel containers: child i holds category i, and the last child holds
	 * the emergency panel.
	 */
	@ViewById(R.id.content_frame)
	public OverlapLayout mOverlapLayout;

	@ViewById(R.id.drawer_layout)
	public DrawerLayout mDrawerLayout;

	@ViewById(R.id.left_drawer)
	public FrameLayout mLeftMenu;

	/**
	 * Read by handleCustomUri; handlePushNotification sets it back to null so it is acted on once.
	 */
	@Extra(EXTRA_PUSH_NOTIFICATION)
	public PushNotification mPushNotification;
	
	// Add fragment in the order they are positioned on screen
	private int[] positionToFragmentId = { R.id.overlap1, R.id.overlap2, R.id.overlap3, R.id.overlap4 };
	
	// GCM
	private Context context;
    /**
     * Set in initGCM; registerInBackground creates it from the application context if it is still
     * null.
     */
    GoogleCloudMessaging gcm;
    AtomicInteger msgId = new AtomicInteger();
    private String regid;
    /**
     * Key of the stored registration ID in the Constants.PREFS_NAME preferences.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Version code stored next to the ID; getRegistrationId returns "" when it differs from the
     * running version.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code passed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    // Fine GCM

	private ActionBarDrawerToggle mDrawerToggle;

	private TextView feedbackBadgeView; // Riferimento alla TextView del badge del numero di emergenze salvate
										// Serve il riferimento in quanto teng aggiornato il badge aprendo onSharedPreferenceChanged()

	private Child mainCat;

	/**
	 * Runs once the views are bound; the steps below depend on that order, since the fragments
	 * need mOverlapLayout and mDrawerLayout to exist.
	 */
	@Override
	@AfterViews
	public void init() {
		super.init();
		
		// Registration makes the @Subscribe methods below receive login, GPS and HTTP events.
		getBus().register(this);

		//Devo chiamare qui l'inizializzazione dell'UUID
		context = getApplicationContext();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);

		// The telephony device ID becomes the process-wide Constants.UUID, so code that reads it
		// before this line sees its earlier value.
		Constants.UUID = tm.getDeviceId();
		
		// May show a dialog or finish the activity when Play Services is unavailable; otherwise it
		// starts background registration if no valid ID is stored.
		initGCM();
		
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Shows the activity title while the drawer is open.
				getSupportActionBar().setTitle(getTitle());
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Hides the keyboard of the focused view, so text input inside a drawer page does
				// not leave it on screen after closing.
				Utility.hideKeyboard(getCurrentFocus());
			}

		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerLayout.setFocusableInTouchMode(false);

		// Enabling home makes android.R.id.home reach homeClick, which opens or closes the drawer.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Crea category model
		Persister persister = new Persister();
		// The Simple XML Persister reads this raw resource into a Child tree; on any parse failure
		// mainCat stays null and only a log entry is written.
		InputStream catXml = getResources().openRawResource(R.raw.categories);
		mainCat = null;
		try {
			mainCat = persister.read(Child.class, catXml);
		} catch (Exception e) {
			Timber.e(e, "Persister exception");
		} finally {
			try {
				// Closed in finally, so the stream is released whether or not parsing succeeded.
				catXml.close();
			} catch (IOException ignored) {}
		}

		// Every fragment below goes into this one transaction, committed after the expand listener
		// is set.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		// Crea le category fragment (su overlay)
		List<Category> categoryList = mainCat.getCategories();
		// index walks the categories and the overlap children in step; after the loop it equals
		// the number of categories, e.g. 3 categories fill children 0 to 2 and leave child 3 for
		// the emergency panel.
		int index = 0;
		// Fallback offset for categories that have no entry in the typed array; e.g. with two
		// array entries and three categories, the third uses defaultOffset.
		int defaultOffset = getResources().getDimensionPixelSize(R.dimen.epg_default_category_fragment_bg_offset);
		TypedArray offsetDpArray = getResources().obtainTypedArray(R.array.epg_category_fragment_bg_offset);
		for (Category cat : categoryList) {
			CategoryFragment frag = CategoryFragment_.builder()
					.mInitialBackgroundOffset(offsetDpArray.getDimensionPixelSize(index, defaultOffset))
					.mCategory(cat).build();
			// replace targets the id of the matching overlap child, so a repeated init replaces
			// earlier fragments instead of stacking them.
			fragmentTransaction.replace(mOverlapLayout.getChildAt(index).getId(), frag);
			index++;
		}
		// A TypedArray must be recycled after use; all the values needed were read inside the
		// loop.
		offsetDpArray.recycle();

		// Left side menu
		DrawerFragment drawerFragment = new DrawerFragment_();
		fragmentTransaction.replace(R.id.left_drawer, drawerFragment);

		// Fragment finale (categorie emergenza)
		EmergencyCategoryFragment fragEmergency = EmergencyCategoryFragment_.builder().build();
		// The tag lets onEmergencyCategoryClick find and hide this fragment later.
		fragmentTransaction.replace(mOverlapLayout.getChildAt(index).getId(), fragEmergency, EMERGENCY_FRAGMENT);
		// Clicks in the emergency categories arrive in onEmergencyCategoryClick.
		fragEmergency.setOnEmergencyCategoryClick(this);

		// Inizializzazione mEmptyFragment old-way
		EmptyFragment ef = new EmptyFragment();

		// Controlla che mEmptyFragment non sia già stato aggiunto prima di farne un'ennesima istanza
		if (getSupportFragmentManager().findFragmentByTag("EMPTY_FRAGMENT") == null) {
			// Added without a container, this fragment only signals its attachment through
			// onFragmentAttached, which runs handleCustomUri; the tag check stops a second copy
			// when the fragment manager has already restored one.
			fragmentTransaction.add(ef, "EMPTY_FRAGMENT");
		}

		// Set before the commit, so expand and collapse events reach onExpand and onCollapse as
		// soon as the panels exist.
		mOverlapLayout.setExpandListener(this);

		fragmentTransaction.commit();

		// Avvia BackgroundLocationService
		Intent intent = new Intent();
        intent.setClass(this, BackgroundLocationService.class);
        // Starting an already running service only delivers another start request to it.
        startService(intent);
		
        // Inizializza LocationsReader
		LocationsReader.setAssets(getAssets());
		// setAssets must come first, as initFile works from the assets given here.
		LocationsReader.initFile();

		// Sends the start statistic with the launching intent; the true flag here differs from the
		// false passed for a deep link carrying a fonte.
		Statistics.getInstance().sendStatStart(true, getIntent());
	}

	/**
	 * When the running activity gets a new intent, only the source check runs here; search links
	 * and push notifications are handled through onFragmentAttached.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent); // Imposta l'intent con il nuovo intent (invocato tramite custom url scheme)
		
		// Controlla la fonte dai parametri dell'url (stat start se necessario, vedi checkSetFonte())
		checkSetFonte();
	}
	
	/**
	 * Called by EmptyFragment when it attaches, i.e. once the fragments of init are being
	 * attached.
	 */
	@Override
	public void onFragmentAttached() {
		handleCustomUri();
	}
	
	/**
	 * A push notification takes precedence; the URI data is only looked at when no notification is
	 * pending.
	 */
	private void handleCustomUri() {
		if (mPushNotification != null) {
			handlePushNotification();
			
			// Removing the extra means a later injection from this same intent finds no
			// notification.
			getIntent().removeExtra(EXTRA_PUSH_NOTIFICATION); // Clear intent
		} else {
			if (getIntent().getData()!=null) {
				handleDeepLink();
			}
		}
	}
	
	// Gestisce l'uri con custom scheme: apre la ricerca e/o imposta la fonte
	private void handleDeepLink() {
		Uri data = getIntent().getData();

		String scheme = data.getScheme();
		String path = data.getLastPathSegment();
		// Opens the search only when the scheme matches and the last path segment is the search
		// path; what and where come from the query and are null when absent.
		if (scheme != null && scheme.equals(getString(R.string.custom_uri_scheme)) && getString(R.string.custom_uri_path_search).equals(path)) {
			  SearchProgressDialogFragment newFragment = SearchProgressDialogFragment.newInstance(data.getQueryParameter("what"), data.getQueryParameter("where"));
		      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		      // Any dialog already under the "dialog" tag is removed in the same transaction, so
		      // only one search dialog is shown.
		      Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		      if (prev != null) {
		    	  fragmentTransaction.remove(prev);
		      }
		      // Being on the back stack lets the back key close the dialog; show commits the
		      // transaction.
		      fragmentTransaction.addToBackStack(null);
	
		      newFragment.show(fragmentTransaction, "dialog");
		}
		
		// Checked for any link, search or not; a non-empty fonte sets the source and sends a start
		// statistic with false.
		String fonte = data.getQueryParameter("fonte");
		if (fonte != null && !fonte.isEmpty()) {
			Statistics.getInstance().setFonte(fonte);
			Statistics.getInstance().sendStatStart(false, getIntent());
		}
		
		getIntent().setData(null); // Per rimuovere il parametro in modo tale che in caso di cambiamento
								   // di configurazione non riparta (ad esempio ruotando lo schermo)
	}
	
	// L'action è una string encoded URI con eventuali parametri del tipo
	// <scheme>://<path>?<query_param_name>=<query_param=value>&...
	private void handlePushNotification() {           
        // The path and query of the action decide what to open.
        Uri uri = Uri.parse(mPushNotification.getAction());
        // Se la notifica riguarda una recensione apre le statistiche delle chiamate
		if (Constants.PUSH_ACTION_PATH_REVIEW.equals(uri.getPath()) && uri.getQueryParameter(Constants.PUSH_PARAM_LOCATIONID) != null) {
			callStatisticsClick();
		}
		
		// Clearing it means a later onFragmentAttached in this instance moves on to deep-link
		// handling instead of repeating the notification.
		mPushNotification = null; // Clear
    }
	
	
	/**
	 * Checks the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store.
	 */
	private void initGCM() {
	    // When the check fails, checkPlayServices has already shown its own dialog or finished the
	    // activity, and the prompt below is shown as well.
	    if (checkPlayServices()) {
	        gcm = GoogleCloudMessaging.getInstance(this);
	        regid = getRegistrationId(context);

	        // "" means no ID is stored or the app version changed, so a new registration runs off
	        // the main thread.
	        if (regid.isEmpty()) {
	            registerInBackground();
	        }
	    } else {
	    	// OK opens the store page from Constants.MARKET_URI_PLAYSERVICES; Cancel only
	    	// dismisses.
	    	AlertDialog dialog = new AlertDialog.Builder(this)
	        .setTitle(getString(R.string.playservice_needed_titke))
	        .setMessage(getString(R.string.playservice_needed_message))
	        .setPositiveButton(android.R.string.ok, new  DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(Constants.MARKET_URI_PLAYSERVICES));
					startActivity(intent);
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create();
	    	
			dialog.show();
	    }
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
	    // Same preferences file as the call count behind the badge.
	    final SharedPreferences prefs = getGCMPreferences(context);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId.isEmpty()) {
	        Timber.i("Registration not found.");
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    // E.g. an ID stored under version 12 while version 13 runs returns "", which makes initGCM
	    // register again.
	    if (registeredVersion != currentVersion) {
	        Timber.i("App version changed.");
	        return "";
	    }
	    return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        // The installed version code, compared with the one stored alongside the registration
	        // ID.
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {

	    // Always the activity's Constants.PREFS_NAME file, whatever context is passed in.
	    return getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private boolean checkPlayServices() {
	    // Runs from initGCM in init and again on every onResume, so the error dialog can come back
	    // on each resume.
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        // A recoverable error shows the Play Services resolution dialog; an unrecoverable one
	        // finishes the activity; both return false.
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this,
	                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	            Timber.e("This device is not supported.");
	            finish();
	        }
	        return false;
	    }
	    return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
		
		// The feedback item uses a custom action view, and the badge TextView is looked up inside
		// it.
		MenuItem item = menu.findItem(R.id.action_feedback);
		RelativeLayout badgeLayout = (RelativeLayout) MenuItemCompat.getActionView(item);
		feedbackBadgeView = (TextView) badgeLayout.findViewById(R.id.actionbar_feedback_badge);
		// Sets the badge from the stored count now that feedbackBadgeView exists.
		updateCallStatisticBadge();
	    
	    // A custom action view takes its own clicks, so without this listener tapping the badge
	    // would not reach callStatisticsClick.
	    badgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	callStatisticsClick();
            }
        });
		
		return ret;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Syncing after restore makes the drawer indicator match whether the drawer is open.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	/**
	 * Home toggles the left drawer: it opens when closed and closes all drawers when open.
	 */
	@OptionsItem(android.R.id.home)
	public void homeClick() {
		if (!mDrawerLayout.isDrawerOpen(mLeftMenu)) {
			mDrawerLayout.openDrawer(mLeftMenu);
		} else {
			mDrawerLayout.closeDrawers();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Aggiorna numero emergenze salvate nel badge
		if (feedbackBadgeView != null) {
			updateCallStatisticBadge();
		}
		
		// Aggiorna badge ogni volta che il numero delle chiamate salvate viene modificato
		getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
		
		checkPlayServices();
		// Paired with deactivateApp in onPause.
		AppEventsLogger.activateApp(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();		
		getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
		AppEventsLogger.deactivateApp(this);
	}

	@OptionsItem(R.id.action_feedback)
	public void callStatisticsClick() {
		CallStatisticsFragment newFragment = CallStatisticsFragment.newInstance();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_CALLSTATISTICS_FRAGMENT);
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}

		fragmentTransaction.addToBackStack(null);
		newFragment.show(fragmentTransaction, DIALOG_CALLSTATISTICS_FRAGMENT);
	}
	
	@Override
	public void onEmergencyCategoryClick(EmergencyCategory.EmergencyResult.EmergencyBranch item) {
		if (item != null) {
			// Toggles only when another panel is selected, so a click on the already open panel
			// does not close it.
			if (getEmergencyFragmentPosition() != mOverlapLayout.getSelectedView()) {
				mOverlapLayout.toggle(getEmergencyFragmentPosition());
			}
		} else {
			mOverlapLayout.toggle(getEmergencyFragmentPosition());
			return;
		}

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		// Inizializza lista emergenze contenente le emergenze dell'item cliccato
		EmergencyListFragment elf = EmergencyListFragment_.builder().mEmergency(item).build();

		// Aggiunge animazioni alla transizione e permette di tornare indietro con il tasto back
		fragmentTransaction.setCustomAnimations(
				R.anim.slide_in_right, R.anim.slide_out_left, 
				android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		// Nasconde (ma non toglie) il fragment delle categorie emergenza
		fragmentTransaction.hide(getSupportFragmentManager().findFragmentByTag(EMERGENCY_FRAGMENT));
		// The list goes into the same container as the hidden emergency category fragment.
		fragmentTransaction.add(mOverlapLayout.getChildAt(getEmergencyFragmentPosition()).getId(), elf);
		fragmentTransaction.addToBackStack(EMERGENCY_FRAGMENT); // Tag utilizzabile in popBackStackImmediate() per tornare indietro
																// (back button o tap sull'overlap)
		fragmentTransaction.commit();
		
		// Records the usage statistic for the chosen branch once the transaction is committed.
		Statistics.getInstance().sendStatUsefulNumberCat(item);
	}

	/**
	 * Index of the last overlap child; e.g. with four children it is 3, which maps to
	 * R.id.overlap4 in positionToFragmentId.
	 */
	private int getEmergencyFragmentPosition() {
		return mOverlapLayout.getChildCount() - 1;
	}

	@Override
	public void onCollapse(int position) {
		// Positions outside positionToFragmentId are ignored; the fragment in the matching
		// container must implement ExpandListener, or the cast fails.
		if (position >= 0 && position < positionToFragmentId.length) {
			((OverlapLayout.ExpandListener) getSupportFragmentManager().findFragmentById(positionToFragmentId[position]))
					.onCollapse(position);
		}
	}

	@Override
	public void onExpand(int position) {
		// Positions outside positionToFragmentId are ignored; the fragment in the matching
		// container must implement ExpandListener.
		if (position >= 0 && position < positionToFragmentId.length) {
			int emergencyPos = getEmergencyFragmentPosition();
			// Expanding any panel first drops an open emergency list; e.g. with a list shown,
			// expanding panel 0 pops it, tells the emergency category fragment it collapsed, then
			// expands panel 0.
			if (getSupportFragmentManager().popBackStackImmediate(EMERGENCY_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
				((OverlapLayout.ExpandListener) getSupportFragmentManager().findFragmentById(positionToFragmentId[emergencyPos]))
						.onCollapse(emergencyPos);
			}
			((OverlapLayout.ExpandListener) getSupportFragmentManager().findFragmentById(positionToFragmentId[position]))
					.onExpand(position);
			// The statistic is sent only when the emergency panel itself expands.
			if(position == emergencyPos) {
				Statistics.getInstance().sendStatUsefulNumber();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is handled in this order: drawer pages, closing the drawer, the emergency list,
		// collapsing an expanded panel, and finally the default behaviour.
		Timber.d("onBackPressed");
		
		// Nel caso sia aperto il drawer prova prima a tornare indietro nel backstack del drawer
		if (mDrawerLayout.isDrawerOpen(mLeftMenu)) {
			// The || stops at the first successful pop, so each press pops one named entry; e.g.
			// with a drawer page open, one back removes the page and the next closes the drawer.
			if (getSupportFragmentManager().popBackStackImmediate(TAG_DRAWER_FRAGMENT_LIST, FragmentManager.POP_BACK_STACK_INCLUSIVE) ||
				getSupportFragmentManager().popBackStackImmediate(TAG_DRAWER_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE))
			{
				return;
			}
		}
		
		// Se il drawer è aperto ed il sotto menu non era presente nel backstack, allora chiudi il drawer
		if (mDrawerLayout.isDrawerOpen(mLeftMenu)) {
			mDrawerLayout.closeDrawers();
		} else if(getSupportFragmentManager().popBackStackImmediate(EMERGENCY_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {

		}
		else {
			// With no list to pop, an expanded panel is returned to the start layout before back
			// can leave the activity.
			if (mOverlapLayout.isExpanded()) {
				mOverlapLayout.animateToInitialState();
			} else {
				super.onBackPressed();
			}
		}
	}
	
	// Aggiorna il badge con il numero di chiamate salvate
	private void updateCallStatisticBadge() {
		// The count defaults to 0, and feedbackBadgeView must already be set by
		// onCreateOptionsMenu.
		int size = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getInt(Constants.PREFS_CALL_LIST_COUNT, 0);
		// A count of 0 or less hides the badge; e.g. 3 shows it with the text "3".
		feedbackBadgeView.setVisibility(size <= 0 ? View.GONE : View.VISIBLE);
		if (size > 0) {
			feedbackBadgeView.setText(size + "");
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Other keys in the same file, such as the stored registration ID, do not touch the badge.
		if (key.equals(Constants.PREFS_CALL_LIST_COUNT)) {
			updateCallStatisticBadge();
		}
	}
	
	// Registra l'applicazione sui server GCM in background e salva il registration ID
	private void registerInBackground() {
	    // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
	    // so success written in one is seen in the other.
	    new AsyncTask<Void, Void, String>() {
	        boolean success = false;
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(context);
	                }
	                // A blocking network call; the ID is stored before success is set, so a stored
	                // ID always comes with its version.
	                regid = gcm.register(Constants.GCM_SENDER_ID);
	                msg = "Device registered";

	                storeRegistrationId(context, regid);
	                success = true;
	            } catch (IOException ex) {
	                // On failure nothing is stored, so the next getRegistrationId returns "" and
	                // registration is tried again at the next launch.
	                msg = "Error :" + ex.getMessage();
	 
	            }
	            return msg;
	        }

	        @Override
	        protected void onPostExecute(String msg) {
	            if (success) {
	            	// The backend only hears about an ID that was obtained and stored.
	            	sendRegistrationIdToBackend();
	            }

	            Timber.d("NOTIFICHE: " + msg);
	        }
	    }.execute(null, null, null);
	}
	
	 /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     * 
     * @param context
     *            application's context.
     * @param regId
     *            registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // commit writes both values synchronously, keeping the ID and its version code together
        // for the check in getRegistrationId.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Timber.i("Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    private void sendRegistrationIdToBackend() {
		// The guard stops an empty ID from being sent.
		if (!regid.isEmpty()) {
			NetworkService.registerGCMId(regid);
		}
    }

	@Override
	public void onDrawerItemClick(int which) {
		Fragment newFragment = null;
		
		switch (which) {
		case 0:	newFragment = AuthenticatedFragment_.builder().build(); break;
		case 1: newFragment = DrawerWebViewFragment_.builder().url(Constants.URL_LEGALI).build(); break;
		case 2: newFragment = DrawerWebViewFragment_.builder().url(Constants.URL_PRIVACY).build(); break;
		case 3: Utility.startEmailIntent(this, 
										 getString(R.string.email_review_to),
										 getString(R.string.email_review_subject)+" "+Utility.getDeviceType(getApplicationContext()),
										 "",
										 ""); return;
		default: break;
		}
		
		// The page is added over the drawer list rather than replacing it, under the
		// TAG_DRAWER_FRAGMENT back-stack name that back and logout pop.
		getSupportFragmentManager().beginTransaction().add(R.id.left_drawer, newFragment, TAG_DRAWER_FRAGMENT).addToBackStack(TAG_DRAWER_FRAGMENT).commit();
	}
	
	// Chiude l'eventuale dialog di errore di rete e il fragment aperto nel drawer
	public void logout() {
		try {
			// NETWORK_ERROR_DIALOG is the tag of the network error dialog; it is dismissed only if
			// present.
			DialogFragment errorDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(NETWORK_ERROR_DIALOG);
			if (errorDialog != null) {
				errorDialog.dismiss();
			}

			getSupportFragmentManager().popBackStackImmediate(TAG_DRAWER_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (Exception e) {
			Timber.e(e, "Errore durante logout");
		}
	}

	/**
	 * The category tree parsed in init; null if parsing the XML failed.
	 */
	public Child getCategoryModel() {
		return mainCat;
	}
	
	/**
	 * On 401 the drawer page is always closed through logout; the renewal toast appears only while
	 * visible and when auth_result is null.
	 */
	@Subscribe public void onLoginResponse(LoginResponse loginResponse) {
		if (loginResponse.errorCode.responseCode == 401) {
			if (isVisible()		// Se l'activity è visibile
					&& (loginResponse.auth_result==null)) {
				Toast.makeText(this, R.string.renew_login, Toast.LENGTH_SHORT).show(); // Mostra toast "renew login"
			}
			
			logout();
		}
	}
	
	/**
	 * Only the two no-provider cases show the dialog; every other GPS event is ignored.
	 */
	@Subscribe public void onGpsStatusEvent(LocationEvent.GpsEventType gpsEvent) {
		// Se l'activity è visibile e non ci sono provider di posizione mostra l'errore
		if (!isVisible()) {
			return;
		}
		
		switch (gpsEvent) {
		case USER_LOCCURPOS_OFF_NO_PROVIDER:
		case ADMIN_LOCCURPOS_OFF_NO_PROVIDER:
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.error_no_location_providers_title))
				.setMessage(getString(R.string.error_no_location_providers))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,final int id) {
						dialog.dismiss();
					}
				})
				.setNeutralButton(R.string.gps_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int id) {
						// Opens the system location source settings so a provider can be enabled.
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						d.dismiss();
					}
				})
				.create()
				.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only LBS and reverse-geocoding responses are handled here; other identifiers are ignored.
	 */
	@Subscribe public void onHTTPResponse(HTTPResponseReceivedEvent responseEvent) {
		// LBS
		if (responseEvent.identifier != null && (responseEvent.identifier.equals(NetworkService.REQ_LBS) || responseEvent.identifier.equals(NetworkService.REQ_REVERSE))) {
			// Check http error
			if ((responseEvent == null) || (responseEvent.response == null) || (responseEvent.HTTPError != null)) {
				if (responseEvent.HTTPError != null) {
					Timber.d("HTTPERROR = %d, %s", responseEvent.HTTPError.responseCode, responseEvent.HTTPError.description);
				}

				// Mostra errore di connessione alla rete solo se attuale
				if (isVisible())
				{
					// An LBS failure gets a dialog, while a reverse failure gets a toast only if
					// the current-position preference is on, read with true as its default.
					if (responseEvent.identifier.equals(NetworkService.REQ_LBS)) {
						new AlertDialog.Builder(this)
							.setTitle(getString(R.string.common_network_error_title))
							.setMessage(getString(R.string.lbs_error))
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,final int id) {
									dialog.dismiss();
								}
							})
							.create()
							.show();
					} else {
						// Mostra soltanto errore reverse ad utente SE la posizione corrente è abilitata
						if (getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(Constants.PREFS_LOCCURPOS_ENABLED, true)) {
							Toast.makeText(this, getString(R.string.reverse_error), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			
			// Runs whether or not an error was reported: any LBSRoot response is turned into a
			// location and the indeterminate progress is hidden.
			if(responseEvent.response instanceof LBSRoot)
			{
				LBSRoot lbs = (LBSRoot) responseEvent.response;
				LBSResponseWrapper.lbsToLocation(this, lbs);
				
				setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}
	
}

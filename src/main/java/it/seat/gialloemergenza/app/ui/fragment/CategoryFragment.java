/*
 * Shows the child categories of one category next to a location field, and opens the contact list
 * for a leaf child once a usable address is known. The location comes either from typed or
 * autocompleted text, which is sent to the server to request a key, or from the current position.
 * Both kinds of result arrive as bus events that refill the field. The fragment is registered on
 * the bus only between onResume and onPause, so events are handled only while it is resumed.
 * Expanding or collapsing a row fades the hideable view and slides the background image between
 * its initial offset and the top.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.otto.Subscribe;

import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.map.search.LocationsReader;
import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.model.Category;
import it.seat.gialloemergenza.app.model.adapter.AutoCompleteAdapter;
import it.seat.gialloemergenza.app.model.adapter.CategoryAdapter;
import it.seat.gialloemergenza.app.network.NetworkService;
import it.seat.gialloemergenza.app.sensor.event.LocationEvent;
import it.seat.gialloemergenza.app.ui.ContactListActivity_;
import it.seat.gialloemergenza.app.ui.MainActivity;
import it.seat.gialloemergenza.app.utils.Statistics;
import it.seat.gialloemergenza.app.utils.Utility;
import it.seat.gialloemergenza.app.widget.LocationAutoComplete;
import it.seat.gialloemergenza.app.widget.OverlapLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EFragment(R.layout.fragment_category)
public class CategoryFragment extends Fragment
    implements CategoryAdapter.CategoryClickListener, OverlapLayout.ExpandListener {

  /**
   * Parent category whose children fill the list; init reads it without a null check, so the
   * "category" argument must always be supplied.
   */
  @FragmentArg("category")
  public Category mCategory;

  /**
   * Starting y of the background image: init places the image there, onExpand animates from it to
   * 0, and onCollapse animates back to it.
   */
  @FragmentArg
  public float mInitialBackgroundOffset;

  @ViewById(R.id.hideable)
  public View mHideable;

  @ViewById(R.id.editLocation)
  public LocationAutoComplete mEditLocation;

  @ViewById(R.id.categoryLabel)
  public TextView mCategoryLabel;

  @ViewById(R.id.expandableCategoryList)
  public ListView mCategoryList;

  @ViewById(R.id.toggleGps)
  public ToggleButton mToggleGps;

  @ViewById(android.R.id.background)
  public ImageView mImgBackground;

  private CategoryAdapter mCategoryAdapter;
  private SharedPreferences mPrefs;

  /**
   * Shared by the expand and collapse fades, but it only acts when fill-after is set, which in
   * this class is the case only for the fade-in started by onExpand.
   */
  private Animation.AnimationListener defaultAnimListener = new Animation.AnimationListener() {

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
      if (animation.getFillAfter()) {
        // sposta la lista di un pixel per forzarne l'aggiornamento dello scroll
        mCategoryList.scrollTo(mCategoryList.getScrollX() - 1, mCategoryList.getScrollY());
      }


    }
  };

  /**
   * Tapping the label or the hideable area behaves exactly like the back key.
   */
  @Click({ R.id.categoryLabel, R.id.hideable})
  public void onCategoryLabelClick() {
    getActivity().onBackPressed();
  }

  @AfterViews
  public void init() {
    ViewHelper.setY(mImgBackground, mInitialBackgroundOffset);
    mPrefs = getActivity().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    // Keeps this fragment instance across configuration changes instead of recreating it.
    setRetainInstance(true);
    // The background drawable is looked up by name at runtime; getIdentifier yields 0 when no
    // drawable has that name.
    int resId = getResources().getIdentifier(mCategory.getBackgroundResourceName(), "drawable",
        getActivity().getPackageName());

    mImgBackground.setImageResource(resId);
    mCategoryLabel.setBackgroundColor(mCategory.getColor());
    mCategoryLabel.setText(mCategory.getName());
    mCategoryAdapter = new CategoryAdapter(getActivity(), mCategory.getChild());
    mCategoryList.setAdapter(mCategoryAdapter);
    // From here on the adapter reports row clicks to onCategoryClick.
    mCategoryAdapter.setCategoryClickListener(this);

    mEditLocation.setAdapter(new AutoCompleteAdapter(getActivity()));

    mEditLocation.setToggleButton(mToggleGps);

    mEditLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking a suggestion requests a key for its formatted text; a suggestion whose weight is
        // -1 requests nothing.
        LocationsReader.LocationStruct loc =
            ((AutoCompleteAdapter) mEditLocation.getAdapter()).getResult(position);
        if (loc.weight != -1) {
          getLBSKey(loc.format);
        }
      }
    });

    mEditLocation.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Tapping the field while current position is on posts an OFF event; this fragment
        // receives it in onGpsStatusEvent and switches the field to manual mode.
        if (mEditLocation.isCurrPositionEnabled()) {
          BusProvider.getBus().post(LocationEvent.GpsEventType.USER_LOCCURPOS_OFF);
        }
      }
    });

    mEditLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
        // On the keyboard's Done action, non-blank text starts a key request and consumes the
        // event; blank text returns false and the default handling runs.
        if (action == EditorInfo.IME_ACTION_DONE) {
          String query = textView.getText().toString().trim();
          if (query != null && !query.equals("")) {
            getLBSKey(query);
            return true;
          }
        }
        return false;
      }
    });

    mToggleGps.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Posts ON or OFF to match the toggle's new state; the field itself is updated when
        // onGpsStatusEvent receives that event.
        BusProvider.getBus()
            .post(mToggleGps.isChecked() ? LocationEvent.GpsEventType.USER_LOCCURPOS_ON
                : LocationEvent.GpsEventType.USER_LOCCURPOS_OFF);
      }
    });
  }

  @Override public void onPause() {
    super.onPause();
    BusProvider.getBus().unregister(this);
  }

  @Override public void onResume() {
    super.onResume();
    // Restores the current-position setting from preferences, true when never saved, before
    // registering on the bus so incoming events see the right mode.
    mEditLocation.setCurrPosEnabled(
        mPrefs.getBoolean(Constants.PREFS_LOCCURPOS_ENABLED, true));
    BusProvider.getBus().register(this);
  }

  /**
   * Set by getLBSKey and cleared only when a ChangeLocationEvent arrives; while set, leaf clicks
   * in manual mode show a wait message.
   */
  private boolean mIsAwaitingLSB = false;

  /**
   * Richiede al server la chiave LBS per il testo cercato.
   */
  private void getLBSKey(String searchedText) {
    // A null text is ignored; otherwise the fragment marks itself as waiting, hides the keyboard
    // and shows the progress spinner before the request. The host activity must be a MainActivity,
    // or the cast throws.
    if (searchedText != null) {
      mIsAwaitingLSB = true;
      Utility.hideKeyboard(mEditLocation);
      ((MainActivity ) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
      NetworkService.getLBSKey(searchedText);
    }
  }

  /**
   * A row with children only scrolls and records a statistic. A leaf runs these checks in order:
   * blank field shows a dialog; a pending key request in manual mode shows a wait toast; no valid
   * location shows an invalid-address toast; otherwise the contact list opens.
   */
  @Override
  public void onCategoryClick(Category cat, int rowPosition, boolean hasChild) {
    if (hasChild) {

      // Example: if the last visible row is 5, clicking row 7 jumps the list to row 7, while
      // clicking row 3 leaves the scroll unchanged.
      if (rowPosition > mCategoryList.getLastVisiblePosition()) {
        //quando elemento che clicco è all'interno della view, non faccio lo scroll
        mCategoryList.setSelection(rowPosition);
      }
      Statistics.getInstance().sendStatCat1Level(cat);

    } else {
      //controllo se devo visualizzare o meno la dialog all'utente
      if ("".equals(mEditLocation.getText().toString().trim())) {
        // In current-position mode the message differs, and the dialog also gets a button that
        // opens the system location settings.
        int msgId = mEditLocation.isCurrPositionEnabled() ?
            R.string.common_empty_address_gps_message :
            R.string.common_empty_address_message;
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
            .setMessage(getString(msgId))
            .setTitle(getString(R.string.common_empty_address_title))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });

        if (mEditLocation.isCurrPositionEnabled()) {
          adb.setNeutralButton(R.string.gps_settings,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int id) {
                  getActivity().startActivity(
                      new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                  d.dismiss();
                }
              });
        }

        adb.create().show();

      } else if (mIsAwaitingLSB && !mEditLocation.isCurrPositionEnabled()) {
        //non ho l'informazione della posizione, quindi attendo che mi arrivi.
        Toast.makeText(getActivity(), getResources().getString(R.string.waiting_lbs, mEditLocation.getText()),
            Toast.LENGTH_SHORT).show();
      } else if (mEditLocation.getLastValidLocation() == null) {
        // e' stato inserito un indirizzo non valido, lo segnalo
        Toast.makeText(getActivity(), getString(R.string.invalid_address), Toast.LENGTH_SHORT)
            .show();
      } else if (cat != null) {
        // The chosen child gets this fragment's category as its main category before it is passed
        // to the contact list.
        cat.setMainCategory(mCategory);
        // The address is the field's real text and the coordinates are the last location held by
        // the autocomplete adapter.
        ContactListActivity_.intent(getActivity())
            .mAddress(mEditLocation.getRealText().toString())
            .mLocation(((AutoCompleteAdapter) mEditLocation.getAdapter()).getLastLocation())
            .mCategory(cat)
            .start();

        // Statistiche
        Statistics.getInstance().sendStatCatLevel2(cat);
      }
    }

  }

  /**
   * Running animations are cleared first, so a new expand always starts fresh even if a collapse
   * is still in progress.
   */
  @Override
  public void onExpand(int position) {
    // mostro l'hideable quando un elemento è espanso
    mHideable.clearAnimation();
    mImgBackground.clearAnimation();

    Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
    // Fill-after keeps the hideable at full opacity once the fade-in ends, and it is also the flag
    // that makes defaultAnimListener nudge the list.
    anim.setFillAfter(true);
    anim.setAnimationListener(defaultAnimListener);
    mHideable.startAnimation(anim);

    // Slides the background from its initial offset up to 0, over the platform's medium animation
    // time.
    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mImgBackground, "y", mInitialBackgroundOffset, 0f);
    objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    objectAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
    objectAnimator.start();
  }

  @Override
  public void onCollapse(int position) {

    mHideable.clearAnimation();
    mImgBackground.clearAnimation();

    Utility.hideKeyboard(mEditLocation);

    // Without fill-after the hideable drops the faded look when the animation ends, and
    // defaultAnimListener does nothing for it.
    Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
    anim.setAnimationListener(defaultAnimListener);
    anim.setFillAfter(false);
    mHideable.startAnimation(anim);

    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mImgBackground, "y", 0f, mInitialBackgroundOffset);
    objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    objectAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
    objectAnimator.start();
  }

  /**
   * Applies an event only when its source matches the field's mode: currPos is true for reverse
   * GPS events and false for manual ones. If the field has focus, the cursor is moved to the end
   * of the new text.
   */
  private void updateResults(LocationEvent pLocationEvent, boolean currPos) {
    if (mEditLocation.isCurrPositionEnabled() == currPos) {

      mEditLocation.setText(
          pLocationEvent.getReverse(), !currPos, true, pLocationEvent.getLocation());

      if (mEditLocation.hasFocus()) {
        mEditLocation.setSelection(mEditLocation.getText().length());
      }
    }
  }

  @Subscribe
  public void onManualLocationEvent(LocationEvent.ChangeLocationEvent pGpsEvent) {
    if (pGpsEvent == null) {
      Timber.e("Evento Gps nullo!");
    } else {
      // The wait flag is cleared on any manual location event, even one that is then ignored
      // because current position is on.
      mIsAwaitingLSB = false;
      // la posizione manuale si applica solo se la posizione corrente è disattivata
      if (!mEditLocation.isCurrPositionEnabled()) {
        updateResults(pGpsEvent, false);
      }
    }
  }

  @Subscribe
  public void onGpsLocation(LocationEvent.ReverseEvent pGpsEvent) {
    if (pGpsEvent == null) {
      Timber.e("Evento Gps nullo!");
    } else {
      Timber.d("onGpsLocation: " + mCategory.getName() + "   PREFS_LOCCURPOS_ENABLED: " +
          mEditLocation.isCurrPositionEnabled() );

      // Reverse GPS results fill the field only in current-position mode; in manual mode they are
      // dropped.
      if (mEditLocation.isCurrPositionEnabled()) {
        updateResults(pGpsEvent, true);
      }
    }
  }

  @Subscribe
  public void onGpsStatusEvent(LocationEvent.GpsEventType gpsEvent) {
    // All three user events set the mode, and only ON enables current position; other event types
    // leave the field unchanged.
    switch (gpsEvent) {
      case USER_LOCCURPOS_ON:
      case USER_LOCCURPOS_OFF:
      case USER_LOCCURPOS_OFF_NO_PROVIDER:
        mEditLocation.setCurrPosEnabled(gpsEvent == LocationEvent.GpsEventType.USER_LOCCURPOS_ON);
        break;
    }
  }
}

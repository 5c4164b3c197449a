package it.seat.gialloemergenza.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.text.Html;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.adapter.AutoCompleteAdapter;
import it.seat.gialloemergenza.app.utils.Utility;
import it.seat.gialloemergenza.app.widget.listener.OnCurrentLocationModeChange;

import timber.log.Timber;

/**
 * The Class LocationAutoComplete.
 *
 */
public class LocationAutoComplete extends ClearableAutoComplete implements
    View.OnClickListener {

  /** The m curr pos mode. */
  private boolean mCurrPosMode = false;

  /** The m listener. */
  private OnCurrentLocationModeChange mListener;

  /** The m gps toggle button. */
  private ToggleButton mGpsToggleButton;

  /** The m real text. */
  private String mRealText;

  /**
   * The setter keeps the clear button enabled flag unchanged while in current-position mode, so
   * leaving the mode can add the button back.
   */
  private boolean originalAutoOpenKeyboard = false;

  /** The m is location valid. */
  private boolean mIsLocationValid;

  /** The m view. */
  private LocationAutoComplete mView;

  /**
   * Instantiates a new location auto complete.
   *
   * @param context the context
   */
  public LocationAutoComplete(Context context) {
    super(context);
    setOnClickListener(this);
    mView = this;
    mIsLocationValid = false;
  }

  /**
   * Instantiates a new location auto complete.
   *
   * @param context the context
   * @param attrs the attrs
   */
  public LocationAutoComplete(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnClickListener(this);
    mView = this;
    mIsLocationValid = false;
  }

  /**
   * Instantiates a new location auto complete.
   *
   * @param context the context
   * @param attrs the attrs
   * @param defStyle the def style
   */
  public LocationAutoComplete(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOnClickListener(this);
    mView = this;
    mIsLocationValid = false;
  }

  /**
   * Sets the on current location mode change.
   *
   * @param listener the new on current location mode change
   */
  public void setOnCurrentLocationModeChange(OnCurrentLocationModeChange listener) {
    mListener = listener;
  }

  /**
   * Sets the curr pos enabled.
   *
   * @param enabled the new curr pos enabled
   */
  public void setCurrPosEnabled(boolean enabled) {
    if (enabled) {
      // The empty text clears the field. The null location marks it as invalid.
      enableCurrPositionMode("");
    } else {
      disableCurrPositionMode(false);
    }
  }

  /**
   * Enable curr position mode.
   *
   * @param text the text
   */
  public void enableCurrPositionMode(String text) {
    // TYPE_NULL and disabling focus in touch mode keep the keyboard from appearing while the field
    // shows the current position.
    setImeVisibility(false, this);

    Timber.d("ciao io ho il focus:" + this.hasFocus());
    this.setFocusableInTouchMode(false);
    if (!isCurrPositionEnabled()) {
      // mGpsToggleButton must be set through setToggleButton before the mode changes.
      mGpsToggleButton.setChecked(true);
      mCurrPosMode = true;
      this.setHint(getContext().getString(R.string.common_edit_location_waiting));
      setInputType(InputType.TYPE_NULL);
      if (mListener != null) {
        mListener.onModeChanged(mCurrPosMode);
      }

      if (isClearButtonEnabled()) {
        // Only the button is removed here; the enabled flag stays true for
        // disableCurrPositionMode.
        removeClearButton();
      }
      // The dropdown is suppressed so the placeholder text does not trigger suggestions.
      this.setText(text, false, true, null);

    }
  }

  /**
   * Disable curr position mode.
   *
   * @param focus the focus
   */
  public void disableCurrPositionMode(boolean focus) {
    // The normal hint is restored even when the mode was already off.
    this.setHint(getContext().getString(R.string.common_edit_location_hint));
    if (isCurrPositionEnabled()) {
      mGpsToggleButton.setChecked(false);
      mCurrPosMode = false;
      setInputType(InputType.TYPE_CLASS_TEXT);
      this.setFocusableInTouchMode(true);
      // This also clears mIsLocationValid through onTextChanged when an adapter is set.
      this.setText("");
      mRealText = "";
      if (focus) {
        this.requestFocus();
      }
      if (mListener != null) {
        mListener.onModeChanged(mCurrPosMode);
      }
      if (isClearButtonEnabled()) {
        // The touch listener and watcher removed on entering the mode are put back.
        enableClearButton();
      }
    }
  }

  /* (non-Javadoc)
   * @see android.widget.TextView#onTextChanged(java.lang.CharSequence, int, int, int)
   */
  @Override
  protected void onTextChanged(CharSequence text, int start,
      int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    // We need to disable location as soon as user change stuff in the location
    // box
    if (this.getAdapter() != null) {
      // Any text change, including those made by setText, invalidates the location. setText
      // restores validity after its own change.
      mIsLocationValid = false;
    }
  }

  /**
   * Sets the toggle button.
   *
   * @param toggleButton the new toggle button
   */
  public void setToggleButton(ToggleButton toggleButton) {
    mGpsToggleButton = toggleButton;
  }

  /**
   * Checks if is curr position enabled.
   *
   * @return true, if is curr position enabled
   */
  public boolean isCurrPositionEnabled() {
    return mCurrPosMode;
  }

  /**
   * Sets the text.
   *
   * @param text the text
   * @param disableCurrPos the disable curr pos
   * @param disableDropDown the disable drop down
   * @param location the location
   */
  @SuppressLint("NewApi")
  public void setText(String text, boolean disableCurrPos, boolean disableDropDown,
      Location location) {
    if (isCurrPositionEnabled() && disableCurrPos) {
      // Leaving the mode first makes the text below display plainly, without the
      // R.string.ti_trovi_in wrapping.
      disableCurrPositionMode(false);
    }
    // mRealText keeps the unformatted text, while the displayed text may be wrapped in
    // R.string.ti_trovi_in.
    mRealText = text;

    if (Utility.hasJellyBeanMR1()) {
      if (isCurrPositionEnabled() && !text.isEmpty()) {
        super.setText(Html.fromHtml(getContext().getString(R.string.ti_trovi_in, text)),
            !disableDropDown);
      } else {
        // The boolean overload's filter flag, false here, stops the text change from opening the
        // dropdown.
        super.setText(text, !disableDropDown);
      }
    } else {
      AutoCompleteAdapter adapter = (AutoCompleteAdapter) getAdapter();

      if (disableDropDown && adapter != null) {
        // detach the adapter so that setting the text does not open the drop down
        setAdapter(null);
        setTextOverride(text);

        setAdapter(adapter);
      } else {
        if (text != null) {
          setTextOverride(text);
        }
      }
    }

    if (this.getAdapter() != null) {
      ((AutoCompleteAdapter) this.getAdapter()).setLastLocation(location);
    }

    // This must come after the text is set, since the resulting onTextChanged resets the flag to
    // false.
    mIsLocationValid = location != null;

  }

  /**
   * Gets the last valid location.
   *
   * @return the last valid location
   */
  public Location getLastValidLocation() {
    // Returns null unless the last setText supplied a location and nothing has changed the text
    // since.
    if (mIsLocationValid && this.getAdapter() != null) {
      return ((AutoCompleteAdapter) this.getAdapter()).getLastLocation();
    }
    return null;
  }

  /**
   * Sets the text override.
   *
   * @param text the new text override
   */
  private void setTextOverride(String text) {
    if (isCurrPositionEnabled() && !text.isEmpty()) {
      super.setText(Html.fromHtml(getContext().getString(R.string.ti_trovi_in, text)));
    } else {
      super.setText(text);
    }
  }

  /* (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {

    // Any click on the field leaves current-position mode and requests focus so the user can type.
    disableCurrPositionMode(true);

  }

  /* (non-Javadoc)
   * @see android.widget.TextView#onEditorAction(int)
   */
  @Override
  public void onEditorAction(int actionCode) {
    super.onEditorAction(actionCode);
    disableCurrPositionMode(true);
  }

  /* (non-Javadoc)
   * @see it.seat.gialloemergenza.app.widget.ClearableAutoComplete#onFocusChange(android.view.View, boolean)
   */
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // In current-position mode the keyboard auto-open logic is skipped.
    if (!isCurrPositionEnabled()) {
      super.onFocusChange(v, hasFocus);
    }
  }

  /**
   * Gets the real text.
   *
   * @return the real text
   */
  public String getRealText() {
    return mRealText;
  }
}

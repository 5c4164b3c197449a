package it.seat.gialloemergenza.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.utils.Utility;

/**
 * The Class ClearableAutoComplete.
 */
public class ClearableAutoComplete extends AutoCompleteTextView implements
    View.OnFocusChangeListener {

  /** The m clear button enabled. */
  private boolean mClearButtonEnabled = false;

  /** The m key auto open. */
  private boolean mKeyAutoOpen = false;

  /** The m clear icon. */
  private Drawable mClearIcon = getResources().getDrawable(
      R.drawable.abc_ic_clear_holo_light);

  /** The delay. */
  private int delay = 0;

  /**
   * Instantiates a new clearable auto complete.
   *
   * @param context the context
   */
  public ClearableAutoComplete(Context context) {
    // The attribute-less constructor leaves the clear button, keyboard auto-open and delay at
    // their defaults.
    super(context);
    setOnFocusChangeListener(this);
    mView = this;
  }

  /**
   * Instantiates a new clearable auto complete.
   *
   * @param context the context
   * @param attrs the attrs
   */
  public ClearableAutoComplete(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Field initializers have already run after super(), so mClearIcon and mTextWatcher exist when
    // the attributes enable the clear button.
    parseCustomAttributes(context, attrs);
    setOnFocusChangeListener(this);
    mView = this;
  }

  /**
   * Instantiates a new clearable auto complete.
   *
   * @param context the context
   * @param attrs the attrs
   * @param defStyle the def style
   */
  public ClearableAutoComplete(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    parseCustomAttributes(context, attrs);
    setOnFocusChangeListener(this);
    mView = this;
  }

  /**
   * Parses the custom attributes.
   *
   * @param context the context
   * @param attrs the attrs
   */
  private void parseCustomAttributes(Context context, AttributeSet attrs) {
    TypedArray tarray = context.obtainStyledAttributes(attrs,
        R.styleable.ClearableAutoComplete);

    // Only attributes present in the XML are visited, so any attribute left out keeps its field
    // default.
    int N = tarray.getIndexCount();
    for (int i = 0; i < N; i++) {
      int attr = tarray.getIndex(i);
      switch (attr) {
      case R.styleable.ClearableAutoComplete_clearButton:
        mClearButtonEnabled = tarray.getBoolean(attr, false);

        if (mClearButtonEnabled) {
          enableClearButton();
        } else {
          disableClearButton();
        }
        break;
      case R.styleable.ClearableAutoComplete_keyAutoOpen:
        setKeyboardAutoOpen(tarray.getBoolean(attr, false));
        break;
      case R.styleable.ClearableAutoComplete_typingDelay:
        // Delay in milliseconds before filtering. A value of 0 filters on every change.
        delay = tarray.getInteger(attr, 0);
        break;
      }
    }
    tarray.recycle();
  }

  /**
   * Enable clear button.
   */
  public void enableClearButton() {
    mClearButtonEnabled = true;
    addClearButton();
  }

  /**
   * Disable clear button.
   */
  public void disableClearButton() {
    mClearButtonEnabled = false;
    removeClearButton();
  }

  /**
   * Checks if is clear button enabled.
   *
   * @return true, if is clear button enabled
   */
  public boolean isClearButtonEnabled() {
    return mClearButtonEnabled;
  }

  /**
   * Removes the clear button.
   */
  protected void removeClearButton() {
    // Removing the button drops the touch listener and watcher, and empties only the right
    // drawable slot. The left, top and bottom drawables are kept.
    this.setOnTouchListener(null);
    this.removeTextChangedListener(mTextWatcher);
    this.setCompoundDrawables(getCompoundDrawables()[0],
        getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
  }

  /**
   * Adds the clear button.
   */
  protected void addClearButton() {
    mClearIcon.setBounds(0, 0, mClearIcon.getIntrinsicWidth(),
        mClearIcon.getIntrinsicHeight());

    // Shows the icon at once if the field already holds text.
    manageButton();

    this.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
          if (event.getAction() == MotionEvent.ACTION_UP) {
            // The tap area is the icon-wide strip just inside the right padding. For example, with
            // width 400, right padding 16 and a 32px icon, any tap with x > 352 clears the text.
            if (event.getX() > ClearableAutoComplete.this.getWidth()
                - ClearableAutoComplete.this.getPaddingRight()
                - mClearIcon.getIntrinsicWidth()) {
              ClearableAutoComplete.this.setText("");
              manageButton();
            }
          }
        }
        // Returning false lets the view still handle the touch itself, for cursor placement and
        // focus.
        return false;
      }
    });

    this.addTextChangedListener(mTextWatcher);
  }

  /**
   * Manage button.
   */
  private void manageButton() {
    // Text made only of whitespace counts as empty, so the icon is hidden.
    if (this.getText().toString().trim().length() == 0) {
      this.setCompoundDrawables(getCompoundDrawables()[0],
          getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
    } else {
      this.setCompoundDrawables(getCompoundDrawables()[0],
          getCompoundDrawables()[1], mClearIcon, getCompoundDrawables()[3]);
    }
  }

  /** The m text watcher. */
  TextWatcher mTextWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(
        CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      manageButton();
    }
  };

  /**
   * Sets the keyboard auto open.
   *
   * @param b the new keyboard auto open
   */
  public void setKeyboardAutoOpen(boolean b) {
    mKeyAutoOpen = b;
  }

  /** The m view. */
  private ClearableAutoComplete mView;

  /* (non-Javadoc)
   * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
   */
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // The keyboard is handled only when focus is gained on a blank field with auto-open enabled.
    if (mKeyAutoOpen && hasFocus && (((EditText) v).getText()).toString().trim().length() == 0) {

      // Phones that are not rotated get the keyboard shown. Tablets get it hidden. Rotated phones
      // are left unchanged.
      if (!Utility.isRotated(this.getContext()) && !Utility.isTablet(this.getContext())) {
        this.setImeVisibility(true, v);
      } else if (Utility.isTablet(this.getContext())) {
        this.setImeVisibility(false, v);
      }
    }
  }

  /** The m ime visibility. */
  private Runnable mImeVisibility = new Runnable() {

    @Override
    public void run() {
      InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
          Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.showSoftInput(mView, 0);
      }
    }
  };

  /**
   * Sets the ime visibility.
   *
   * @param visible the visible
   * @param view the view
   */
  protected void setImeVisibility(final boolean visible, View view) {
    if (visible) {
      // The show is posted so it runs after the current focus change has been handled.
      mView.post(mImeVisibility);
    } else {
      // A pending show is removed first, so a queued post cannot reopen the keyboard after this
      // hide.
      mView.removeCallbacks(mImeVisibility);
      InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(
          Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
      }
    }
  }

  /** The handler. */
  private final Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // This calls the superclass version directly. Calling the override would queue the message
      // again instead of filtering.
      ClearableAutoComplete.super.performFiltering((CharSequence) msg.obj, msg.arg1);
    }
  };

  /* (non-Javadoc)
   * @see android.widget.AutoCompleteTextView#performFiltering(java.lang.CharSequence, int)
   */
  @Override
  protected void performFiltering(CharSequence text, int keyCode) {
    if (delay == 0) {
      super.performFiltering(text, keyCode);
    } else {
      // This debounces filtering. Each change drops the queued request, so filtering runs once
      // typing pauses for delay ms. With delay 300 and keys at 0, 100 and 200 ms, one filter runs
      // at 500 ms with the last text.
      mHandler.removeMessages(0);
      mHandler.sendMessageDelayed(mHandler.obtainMessage(0, keyCode, 0, text), delay);
    }
  }
}

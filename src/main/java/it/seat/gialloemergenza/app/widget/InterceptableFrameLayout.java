package it.seat.gialloemergenza.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import it.seat.gialloemergenza.app.R;

import timber.log.Timber;

/**
 * Just like {@link android.widget.FrameLayout} but with forceIntercept if
 * necessary.
 * 
 */
public class InterceptableFrameLayout extends FrameLayout {

  /** Get apparently collapsed status. */
  public boolean isCollapsed = true;

  /** The m selector. */
  private final Drawable mSelector;

  /** The m force interceptable. */
  private boolean mForceInterceptable;

  /**
   * {@inheritDoc}
   */
  public InterceptableFrameLayout(Context context) {
    // A null attribute set leaves mForceInterceptable at its default of true.
    this(context, null);
  }

  /**
   * Instantiates a new interceptable frame layout.
   * 
   * @param context
   *          the context
   * @param attrs
   *          the attrs
   */
  public InterceptableFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The theme's selectableItemBackground is used as the pressed-state foreground.
    TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground });
    mSelector = a.getDrawable(0);
    a.recycle();

    a = context.obtainStyledAttributes(attrs, R.styleable.InterceptableFrameLayout, 0, 0);
    mForceInterceptable = a.getBoolean(R.styleable.InterceptableFrameLayout_forceIntercept, true);
    Timber.d("mForceInterceptable:" + mForceInterceptable);
    a.recycle();

  }

  /*
   * (non-Javadoc)
   * 
   * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean value = false;
    // While collapsed, every touch is taken from the children, so taps reach this frame's own
    // click listener rather than its contents. The selector foreground gives press feedback from
    // down to up.
    if (isCollapsed && mForceInterceptable) {
      switch (MotionEventCompat.getActionMasked(ev)) {
      case MotionEvent.ACTION_DOWN:
        this.setForeground(mSelector);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        this.setForeground(null);
        break;
      }
      // Collapsed with forcing on, the touch stays here; otherwise children receive it normally.
      value = true;
    }
    return value;
  }

  /**
   * Once the down event is intercepted, the rest of the gesture comes here, so the press feedback
   * ends here on up or cancel.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (MotionEventCompat.getActionMasked(ev)) {
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      this.setForeground(null);
      break;
    }
    return super.onTouchEvent(ev);
  }

}

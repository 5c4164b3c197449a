package it.seat.gialloemergenza.app.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

/**
 * ViewGroup whose overlapping children can expand or collapse therein.
 * 
 * 
 */
public class OverlapLayout extends ViewGroup implements ValueAnimator.AnimatorUpdateListener {

  public enum Type {
    VERTICAL,
    HORIZONTAL
  }

  /**
   * The fields below hold the open state: mAllViewClosed, and mSelectedView, which is -1 when no
   * view is open.
   */
  private final Matrix matrix = new Matrix();

  private ExpandListener mExpandListener;

  /** Does all view are closed? */
  private boolean mAllViewClosed = true;

  /** If is present an open view, which view is opened? */
  private int mSelectedView = -1;

  private float mTitleDim;

  /** Shows how the children have to overlap */
  private Type mType = Type.HORIZONTAL;

  /**
   * Stores the height given to the children during {@link #onMeasure(int, int)}
   */
  private int mOriginalHeightSize = 0;

  /**
   * Stores the width given to the children during {@link #onMeasure(int, int)}
   */
  private int mOriginalWidthSize = 0;

  /** The m animation ref count. */
  private AtomicInteger mAnimationRefCount = new AtomicInteger(0);

  /** Define the animation listener. */
  private ViewAnimationListener mViewAnimationListener = new ViewAnimationListener();

  /**
   * The Interface ExpandListener.
   */
  public interface ExpandListener {

    /**
     * On expand.
     * 
     * @param position what view is expanded
     */
    void onExpand(int position);

    /**
     * On collapse.
     * 
     * @param position what view is collapsed
     */
    void onCollapse(int position);
  }

  /**
   * Instantiates a new overlap layout.
   * 
   * @param context
   *          the context
   */
  public OverlapLayout(Context context) {
    super(context);
    init();
  }

  /**
   * Instantiates a new overlap layout.
   * 
   * @param context
   *          the context
   * @param attrs
   *          the attrs
   */
  public OverlapLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * Instantiates a new overlap layout.
   * 
   * @param context
   *          the context
   * @param attrs
   *          the attrs
   * @param defStyle
   *          the def style
   */
  public OverlapLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Expanded.
   * 
   * @return true if is expanded or not
   */
  public boolean isExpanded() {
    return !mAllViewClosed;
  }

  /**
   * Get which view is selected.
   * 
   * @return the selected view
   */
  public int getSelectedView() {
    return mSelectedView;
  }

  /**
   * Sets the expand listener.
   * 
   * @param expandListener
   *          the new expand listener
   */
  public void setExpandListener(ExpandListener expandListener) {
    mExpandListener = expandListener;
  }

  /**
   * Make all view with the same dimension.
   */
  public void animateToInitialState() {
    animateOpenView(mSelectedView, true);
    resetSelectedView();
    mAllViewClosed = true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.view.View#onMeasure(int, int)
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Logs the sizes from the previous pass, since the fields are reassigned below.
    Timber.d("onMeasure " + mOriginalWidthSize + " " + mOriginalHeightSize);
    mOriginalWidthSize = MeasureSpec.getSize(widthMeasureSpec);
    mOriginalHeightSize = MeasureSpec.getSize(heightMeasureSpec);

    final int count = getChildCount();
    // Each child is shortened by one title strip per other child. For example, vertical with
    // height 800, 3 children and mTitleDim 100 gives children 600 tall.
    int dimCollapsedView = (int) (mTitleDim * (count - 1));

    int childCollapsWidth = 0;
    if (mType.equals(Type.VERTICAL)) {
      childCollapsWidth = mOriginalWidthSize;
    } else {
      childCollapsWidth = mOriginalWidthSize - dimCollapsedView;
    }
    int childCollapsHeight = 0;
    if (mType.equals(Type.VERTICAL)) {
      childCollapsHeight = mOriginalHeightSize - dimCollapsedView;
    } else {
      childCollapsHeight = mOriginalHeightSize;
    }

    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      child.measure(
          MeasureSpec.makeMeasureSpec(childCollapsWidth, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(childCollapsHeight, MeasureSpec.EXACTLY));
    }
    setMeasuredDimension(mOriginalWidthSize, mOriginalHeightSize);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.view.ViewGroup#onLayout(boolean, int, int, int, int)
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    Timber.d(String.format(
        "onLayout %s %d %d %d %d ", changed, l, t, r,
        b));
    final int count = getChildCount();

    int deltaX = 0;
    if (mType.equals(Type.HORIZONTAL)) {
      // Children start evenly spaced and overlapping. For example, width 800 with 3 children
      // gives lefts 0, 266 and 532.
      deltaX = (r - l) / count;
    }
    int deltaY = 0;
    if (mType.equals(Type.VERTICAL)) {
      deltaY = (b - t) / count;
    }

    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        int left = deltaX * i;
        int top = deltaY * i;
        if (mType.equals(Type.VERTICAL)) {
          child.layout(0, top, r - l, mOriginalHeightSize + top);
        } else {
          child.layout(left, 0, mOriginalWidthSize + left, b - t);
        }
        // The listener is replaced on every layout so its index always matches the child's
        // position.
        child.setOnClickListener(new TapViewListener(i));
      }
    }
  }

  /**
   * Sets up the orientation and the size of the collapsed titles.
   */
  public void init() {

    Timber.d("init");
    // The orientation is always forced to VERTICAL, whatever the field default.
    mType = Type.VERTICAL;

    // The 50dp title strip is converted to pixels; at density 2 that gives 100px.
    mTitleDim = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources()
            .getDisplayMetrics());

  }

  /**
   * Toggle the selected view.
   * 
   * @param position
   *          to toggle
   */
  public void toggle(int position) {
    // Selecting the already open view collapses everything.
    if (!expand(position)) {
      animateToInitialState();
    }
  }

  /**
   * Expand the give view.
   * 
   * @param position
   * @return true, if successful
   */
  public boolean expand(int position) {
    // The result is true whenever position differs from the current selection.
    boolean showed = false;
    if (position != mSelectedView) {
      expandView(getChildAt(position), position);
      showed = true;
    }
    return showed;
  }

  /**
   * Animate open view.
   * 
   * @param pSelectedView
   *          the index of the view open
   * @param reset
   *          the reset
   */
  private void animateOpenView(int pSelectedView, boolean reset) {
    final int count = getChildCount();
    float pixelsToZeroPosition = 0.0f;

    if (reset) {
      // With reset, the spacing matches onLayout's height / count. The formula then puts every
      // child back at i * spacing, whichever view was selected.
      pixelsToZeroPosition = mOriginalHeightSize / count;
    } else {
      pixelsToZeroPosition = mTitleDim;
    }

    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        String translationProperty = "translationX";

        int originalDimension = mOriginalWidthSize;
        int start = child.getLeft();

        if (mType.equals(Type.VERTICAL)) {
          translationProperty = "translationY";
          originalDimension = mOriginalHeightSize;
          start = child.getTop();
        }
        float to = 0.0f;
        if (pSelectedView >= i) {
          // Views at or before the selected one stack from the top at i * spacing. Translation is
          // relative to the layout position, so start is subtracted.
          to = -start + i * pixelsToZeroPosition;
        } else {
          int countChild = count - i;
          // Later views stack at the bottom, one strip each. Using the 800/3 example with index 0
          // open, child 1 goes to 800-266-200 = 334 (top 600) and child 2 to 800-532-100 = 168
          // (top 700).
          to = originalDimension - start - countChild * pixelsToZeroPosition;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(child, translationProperty, to);
        // The listener counts running animations, and expandView uses that count to ignore taps
        // while any animation runs.
        animator.addListener(mViewAnimationListener);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(
            getResources().getInteger(android.R.integer.config_mediumAnimTime));
        animator.start();
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener#
   * onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator)
   */
  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    View child = getChildAt(mSelectedView);
    Timber.d(child + " " + animation.getAnimatedValue());
  }

  /**
   * Expand view.
   * 
   * @param v
   *          the v
   * @param index
   *          the m idx
   */
  private void expandView(View v, int index) {
    // The request is ignored while animations run or when the index is already open.
    if (mAnimationRefCount.get() == 0 && mSelectedView != index) {
      // The previous view is reset first, so its onCollapse fires before onExpand for the new one.
      resetSelectedView();

      mSelectedView = index;
      // Children must be InterceptableFrameLayout instances. Clearing isCollapsed lets the open
      // child's own views receive touches.
      mAllViewClosed = false;
      ((InterceptableFrameLayout) getChildAt(mSelectedView)).isCollapsed = false;
      animateOpenView(index, false);

      if (mExpandListener != null) {
        mExpandListener.onExpand(index);
      }
    }
  }

  /**
   * Reset selected view.
   */
  private void resetSelectedView() {
    if (mSelectedView != -1) {
      ((InterceptableFrameLayout) getChildAt(mSelectedView)).isCollapsed = true;

      if (mExpandListener != null) {
        mExpandListener.onCollapse(mSelectedView);
        // When a listener is set, focus inside the layout is also cleared on collapse.
        View vf = this.findFocus();
        if (vf != null) {
          vf.clearFocus();
        }
      }
    }
    mSelectedView = -1;
  }

  /**
   * Expands the child at the given index when it is tapped.
   * 
   */
  private class TapViewListener implements View.OnClickListener {
    private int mIdx = -1;

    private TapViewListener(int index) {
      this.mIdx = index;
    }

    @Override
    public void onClick(View v) {
      // The stored index is used, not the tapped view, to choose what expands.
      expandView(v, mIdx);
    }
  }

  /**
   * Counts the running child animations.
   * 
   */
  private class ViewAnimationListener implements Animator.AnimatorListener {

    /*
     * (non-Javadoc)
     * 
     * @see com.nineoldandroids.animation.Animator.AnimatorListener#onAnimationStart(com.nineoldandroids.animation.Animator)
     */
    @Override
    public void onAnimationStart(Animator pAnimator) {
      // Start and end, or cancel, are paired so the count returns to 0 once every child animation
      // finishes.
      mAnimationRefCount.incrementAndGet();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.nineoldandroids.animation.Animator.AnimatorListener#onAnimationEnd(com.nineoldandroids.animation.Animator)
     */
    @Override
    public void onAnimationEnd(Animator pAnimator) {
      mAnimationRefCount.decrementAndGet();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.nineoldandroids.animation.Animator.AnimatorListener#onAnimationCancel(com.nineoldandroids.animation.Animator)
     */
    @Override
    public void onAnimationCancel(Animator pAnimator) {
      mAnimationRefCount.decrementAndGet();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.nineoldandroids.animation.Animator.AnimatorListener#onAnimationRepeat(com.nineoldandroids.animation.Animator)
     */
    @Override
    public void onAnimationRepeat(Animator pAnimator) {
    }
  }

}

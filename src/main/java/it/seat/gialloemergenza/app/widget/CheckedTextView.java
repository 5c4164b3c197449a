package it.seat.gialloemergenza.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import it.seat.gialloemergenza.app.R;

/**
 * Just as simple {@link android.widget.TextView} like, but handle {@code minLines} attribute even when
 * calling {@link #setCheckMarkDrawable(int)}.
 * 
 */
public class CheckedTextView extends android.widget.CheckedTextView {

  /** Keeps track of the minlines */
  private int mMinLines = -1;

  /**
   * Only a minimum set through setMinLines is kept for setCheckMarkDrawable to reapply.
   */
  public CheckedTextView(Context context) {
    super(context);
  }

  public CheckedTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckedTextView, 0, 0);
    // -1 means the attribute was absent and the inherited value stays.
    mMinLines = a.getInteger(R.styleable.CheckedTextView_android_minLines, -1);
    if (mMinLines != -1) {
      super.setMinLines(mMinLines);
    }
    a.recycle();
  }

  @Override
  public void setCheckMarkDrawable(int resid) {
    super.setCheckMarkDrawable(resid);
    // The stored minimum, if any, is applied again after the check mark drawable has been set.
    if (mMinLines != -1) {
      super.setMinLines(mMinLines);
    }
  }

  @Override
  public void setMinLines(int minlines) {
    // Remembered so that a later setCheckMarkDrawable can reapply it.
    mMinLines = minlines;
    super.setMinLines(minlines);
  }

}

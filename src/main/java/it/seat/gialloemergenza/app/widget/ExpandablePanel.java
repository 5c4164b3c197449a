package it.seat.gialloemergenza.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.seat.gialloemergenza.app.R;

/**
 * Pannello con una maniglia e un contenuto: il tap sulla maniglia espande o richiude il
 * contenuto. Maniglia e contenuto sono indicati dagli attributi panelHandle e panelContent;
 * senza attributi sono il primo e il secondo figlio. Da chiuso il contenuto è alto
 * panelCollapsedHeight (0 di default).
 */
public class ExpandablePanel extends LinearLayout {

    public interface OnExpandListener {
        void onExpand(View handle, View content);

        void onCollapse(View handle, View content);
    }

    private final int mHandleId;
    private final int mContentId;
    private final int mCollapsedHeight;
    private View mHandle;
    private View mContent;
    private View mRoot;
    private View mAnchor;
    private boolean mExpanded = false;
    private OnExpandListener mListener;

    public ExpandablePanel(Context context) {
        this(context, null);
    }

    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel, 0, 0);
        mHandleId = a.getResourceId(R.styleable.ExpandablePanel_panelHandle, 0);
        mContentId = a.getResourceId(R.styleable.ExpandablePanel_panelContent, 0);
        mCollapsedHeight = a.getDimensionPixelSize(R.styleable.ExpandablePanel_panelCollapsedHeight, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandle = mHandleId != 0 ? findViewById(mHandleId) : getChildAt(0);
        mContent = mContentId != 0 ? findViewById(mContentId) : getChildAt(1);
        mContent.getLayoutParams().height = mCollapsedHeight;
        mHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnExpandListener(OnExpandListener listener) {
        mListener = listener;
    }

    /**
     * Da espanso il contenuto occupa l'altezza di root meno quella di anchor (che resta visibile
     * sopra il pannello) e meno il resto del pannello.
     */
    public void setAnchorView(View root, View anchor) {
        mRoot = root;
        mAnchor = anchor;
    }

    public View getHandle() {
        return mHandle;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * Altezza in pixel del contenuto espanso.
     */
    public int getExpandedHeight() {
        if (mAnchor != null) {
            return Math.max(0, mRoot.getHeight() - mAnchor.getHeight() - (getHeight() - mContent.getHeight()));
        }
        mContent.measure(MeasureSpec.makeMeasureSpec(mContent.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mContent.getMeasuredHeight();
    }

    private void toggle() {
        mExpanded = !mExpanded;
        animateContent(mExpanded ? getExpandedHeight() : mCollapsedHeight);
        if (mListener != null) {
            if (mExpanded) {
                mListener.onExpand(mHandle, mContent);
            } else {
                mListener.onCollapse(mHandle, mContent);
            }
        }
    }

    private void animateContent(int to) {
        ValueAnimator anim = ValueAnimator.ofInt(mContent.getHeight(), to);
        anim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mContent.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                mContent.requestLayout();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mExpanded) {
                    // Senza ancora il contenuto segue le sue misure (es. testo aggiornato dopo)
                    if (mAnchor == null) {
                        mContent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mContent.requestLayout();
                    }
                    // Chiede all'eventuale ScrollView di mostrare il pannello intero
                    requestRectangleOnScreen(new Rect(0, 0, getWidth(), getHeight()));
                }
            }
        });
        anim.start();
    }
}

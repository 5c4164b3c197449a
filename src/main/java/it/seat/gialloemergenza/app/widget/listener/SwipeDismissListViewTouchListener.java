/*
 * Follows one touch sequence at a time across onTouch calls. A down on a row records its start
 * point, its adapter position and a VelocityTracker. Moves past the slop become a horizontal drag
 * that moves and fades the row. An up or cancel then slides the row back or sends it off. Rows
 * sent off are collected until every outgoing row has finished collapsing its height; they then go
 * to the callback together and are restored for reuse. Swipes pause during scrolling only if the
 * list's scroll listener comes from makeScrollListener.
 */
package it.seat.gialloemergenza.app.widget.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Touch listener di una ListView: una riga trascinata in orizzontale oltre metà larghezza (o
 * lanciata) scorre via, si richiude e poi viene segnalata a OnDismissCallback. Le righe tolte
 * insieme arrivano in un'unica chiamata, posizioni dalla più alta alla più bassa.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface OnDismissCallback {
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final OnDismissCallback mCallback;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private boolean mPaused;
    private boolean mSwiping;
    private float mDownX;
    private float mDownY;
    private View mDownView;
    private int mDownPosition;
    private VelocityTracker mVelocityTracker;

    // Righe in uscita non ancora richiuse, e quelle già richiuse in attesa della callback
    private int mPendingCount = 0;
    private final List<Integer> mDismissedPositions = new ArrayList<Integer>();
    private final List<View> mDismissedViews = new ArrayList<View>();
    private final List<Integer> mDismissedHeights = new ArrayList<Integer>(); // layout_height originali

    public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback, int slop) {
        mListView = listView;
        mCallback = callback;
        mSlop = slop;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        // The fling threshold is sixteen times the platform minimum, so a release counts as a
        // fling only at a much higher horizontal speed.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Listener di scroll da dare alla lista: mentre la lista scorre lo swipe è sospeso.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only TOUCH_SCROLL pauses; moving to FLING or IDLE clears the flag, so a down
                // during a fling may still start a swipe.
                mPaused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // While paused, no row is recorded and no tracker is obtained, so the moves and
                // the up of this gesture are ignored below.
                if (mPaused) {
                    return false;
                }
                mDownView = findRow((int) ev.getX(), (int) ev.getY());
                if (mDownView != null) {
                    mDownX = ev.getRawX();
                    mDownY = ev.getRawY();
                    // The position is taken at the down, and this value is what later reaches the
                    // callback.
                    mDownPosition = mListView.getPositionForView(mDownView);
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(ev);
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                // A null tracker means the down found no row or arrived while paused.
                if (mVelocityTracker == null) {
                    return false;
                }
                mVelocityTracker.addMovement(ev);
                float dx = ev.getRawX() - mDownX;
                // A swipe starts when horizontal travel passes the slop and vertical travel stays
                // under half of it. With slop 16 and dx 20, a dy of 8 starts a swipe but a dy of
                // 12 does not. Once started, it is not tested again until the gesture ends.
                if (!mSwiping && Math.abs(dx) > mSlop && Math.abs(ev.getRawY() - mDownY) < Math.abs(dx) / 2) {
                    mSwiping = true;
                    // La lista non deve più scorrere né vedere un tap sulla riga
                    mListView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(dx);
                    // Alpha falls linearly with distance: on a 1080 px list, a 540 px drag gives
                    // 0.5, and the full width or more gives 0.
                    mDownView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / mListView.getWidth()));
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker == null) {
                    return false;
                }
                boolean swiped = mSwiping;
                if (swiped) {
                    float deltaX = ev.getRawX() - mDownX;
                    boolean dismiss = false;
                    // A cancel never dismisses; the row slides back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mVelocityTracker.addMovement(ev);
                        // Velocities are in pixels per second, clamped to the system maximum.
                        mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                        float vx = mVelocityTracker.getXVelocity();
                        float vy = mVelocityTracker.getYVelocity();
                        // Dismiss when the drag passes half the list width (more than 540 px on a
                        // 1080 px list), or on a fling that is fast enough, more horizontal than
                        // vertical and in the same direction as the drag.
                        dismiss = Math.abs(deltaX) > mListView.getWidth() / 2
                                || (Math.abs(vx) >= mMinFlingVelocity && Math.abs(vx) > Math.abs(vy) && vx * deltaX > 0);
                    }
                    // The direction follows the sign of the final drag; a drag back to exactly
                    // zero counts as leftward.
                    slide(mDownView, mDownPosition, dismiss, deltaX > 0);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDownView = null;
                mSwiping = false;
                // True only when a swipe happened, so the up of a plain tap still reaches the list
                // as a click.
                return swiped;
        }
        return false;
    }

    /**
     * Matches the event point against the hit rectangle of each attached child, in the list's
     * coordinates; null when the point lies on no row, such as below the last one.
     */
    private View findRow(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    // Fa uscire la riga (o la riporta al suo posto se non va tolta)
    private void slide(final View row, final int position, boolean dismiss, boolean toRight) {
        if (!dismiss) {
            // The listener is cleared because ViewPropertyAnimator keeps its listener between
            // animations, and a recycled row could still carry the collapse listener from an
            // earlier dismissal.
            row.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
            return;
        }
        // Counted before the animation starts, so rows swiped out while others are still leaving
        // are batched into one callback.
        mPendingCount++;
        int width = mListView.getWidth();
        row.animate().translationX(toRight ? width : -width).alpha(0).setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        collapse(row, position);
                    }
                });
    }

    // Richiude l'altezza della riga; finite tutte le righe in uscita chiama la callback
    private void collapse(final View row, int position) {
        // The current pixel height is where the animation starts; the saved layout_height, which
        // may be WRAP_CONTENT or MATCH_PARENT, is what gets restored later.
        final int height = row.getHeight();
        mDismissedViews.add(row);
        mDismissedPositions.add(position);
        mDismissedHeights.add(row.getLayoutParams().height);

        // Shrinks to one pixel, not zero, and the row keeps that height until notifyDismissed
        // restores it.
        ValueAnimator anim = ValueAnimator.ofInt(height, 1).setDuration(mAnimationTime);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = row.getLayoutParams();
                lp.height = (Integer) animation.getAnimatedValue();
                row.setLayoutParams(lp);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPendingCount--;
                // Example: rows 3 and 7 leave one after the other, so the count goes to 1, then 2.
                // It drops back to 1 when row 3 collapses, and only reaching 0 when row 7
                // collapses sends [7, 3].
                if (mPendingCount == 0) {
                    notifyDismissed();
                }
            }
        });
        anim.start();
    }

    private void notifyDismissed() {
        List<Integer> sorted = new ArrayList<Integer>(mDismissedPositions);
        // Highest position first, so the callback can remove items one by one without shifting the
        // positions it still has to remove.
        Collections.sort(sorted, Collections.reverseOrder());
        int[] positions = new int[sorted.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = sorted.get(i);
        }
        mCallback.onDismiss(mListView, positions);

        // Le viste vengono riciclate dalla lista: tornano come prima
        for (int i = 0; i < mDismissedViews.size(); i++) {
            View row = mDismissedViews.get(i);
            row.setTranslationX(0);
            row.setAlpha(1f);
            ViewGroup.LayoutParams lp = row.getLayoutParams();
            lp.height = mDismissedHeights.get(i);
            row.setLayoutParams(lp);
        }
        mDismissedViews.clear();
        mDismissedPositions.clear();
        mDismissedHeights.clear();
    }
}

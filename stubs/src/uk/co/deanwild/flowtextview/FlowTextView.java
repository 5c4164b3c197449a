// Stand-in for FlowTextView (uk.co.deanwild.flowtextview): a RelativeLayout that draws its text
// around its child views. Each line that meets a child keeps the wider side of it; a word that does
// not fit there goes below.
package uk.co.deanwild.flowtextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays text out around the children in two passes: setText and setTextSize request a layout, and
 * onLayout first places the children through RelativeLayout, then breaks the text into mLines and
 * mOrigins, which onDraw paints. When the text height changes, a posted requestLayout lets
 * onMeasure raise the height to mTextHeight, capped by an AT_MOST size and ignored under EXACTLY.
 * Text shorter than the children never shrinks the view below their measured height.
 */
public class FlowTextView extends RelativeLayout {

    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence mText = "";
    /** Laid out lines and their origins (x, baseline). */
    private final List<String> mLines = new ArrayList<>();
    private final List<float[]> mOrigins = new ArrayList<>();
    /** Height the laid out text needs, padding included. */
    private int mTextHeight;

    public FlowTextView(Context context) {
        super(context);
        init();
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setText(CharSequence text) {
        mText = text != null ? text : "";
        requestLayout();
        invalidate();
    }

    /** Text size in pixels. */
    public void setTextSize(float size) {
        mPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode != MeasureSpec.EXACTLY && mTextHeight > getMeasuredHeight()) {
            int height = mode == MeasureSpec.AT_MOST ? Math.min(mTextHeight, MeasureSpec.getSize(heightMeasureSpec)) : mTextHeight;
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    /** Lines are laid once the children have their places; a new text height asks for another pass. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int height = layoutLines(r - l);
        if (height != mTextHeight) {
            mTextHeight = height;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
        invalidate();
    }

    private int layoutLines(int width) {
        mLines.clear();
        mOrigins.clear();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float lineHeight = mPaint.getFontSpacing();
        float y = getPaddingTop();
        for (String p : mText.toString().split("\n", -1)) {
            int pos = 0;
            do {
                // Free span of this line beside the children it meets
                float left = getPaddingLeft();
                float right = width - getPaddingRight();
                boolean blocked = false;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    if (child.getVisibility() == GONE || child.getTop() - lp.topMargin >= y + lineHeight
                            || child.getBottom() + lp.bottomMargin <= y) {
                        continue;
                    }
                    float childLeft = child.getLeft() - lp.leftMargin;
                    float childRight = child.getRight() + lp.rightMargin;
                    if (childLeft - left >= right - childRight) {
                        right = Math.min(right, childLeft);
                    } else {
                        left = Math.max(left, childRight);
                    }
                    blocked = true;
                }
                int end = pos + mPaint.breakText(p, pos, p.length(), true, Math.max(0, right - left), null);
                if (end < p.length()) {
                    int space = p.lastIndexOf(' ', end);
                    if (space > pos) {
                        end = space;
                    } else if (blocked) {
                        y += lineHeight;
                        continue;
                    } else if (end == pos) {
                        end = pos + 1;
                    }
                }
                mLines.add(p.substring(pos, end));
                mOrigins.add(new float[]{left, y - fm.ascent});
                y += lineHeight;
                pos = end;
                while (pos < p.length() && p.charAt(pos) == ' ') {
                    pos++;
                }
            } while (pos < p.length());
        }
        return (int) Math.ceil(y) + getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mLines.size(); i++) {
            float[] origin = mOrigins.get(i);
            canvas.drawText(mLines.get(i), origin[0], origin[1], mPaint);
        }
    }
}

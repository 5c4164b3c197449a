/*
 * A WebView that reports each change of its size to one optional listener, passing on the new
 * width and height in pixels after WebView has handled the change itself.
 */
package it.seat.gialloemergenza.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView della mappa: avvisa il listener quando cambia dimensione, così la pagina può essere
 * ridimensionata.
 */
public class MapWebView extends WebView {

    public interface OnSizeChange {
        void onSizeChange(int w, int h);
    }

    private OnSizeChange mOnSizeChangeListener;

    public MapWebView(Context context) {
        super(context);
    }

    public MapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangeListener(OnSizeChange listener) {
        mOnSizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Without a listener, only WebView handles the change; the old width and height are never
        // passed on.
        if (mOnSizeChangeListener != null) {
            mOnSizeChangeListener.onSizeChange(w, h);
        }
    }
}

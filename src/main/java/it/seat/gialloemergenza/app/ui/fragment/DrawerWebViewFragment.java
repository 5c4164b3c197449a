/*
 * Shows a web page inside the drawer, with the address taken from the url argument. Once the view
 * is bound, init starts loading the page into mWebView, and the back button hands control back to
 * the activity.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.seat.gialloemergenza.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Pagina web (note legali, privacy) mostrata dentro il drawer.
 */
@EFragment
public class DrawerWebViewFragment extends ADrawerFragment {

    @FragmentArg
    public String url;

    @ViewById(R.id.drawerWebView)
    WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(R.layout.fragment_drawer_webview, inflater, container, savedInstanceState);
    }

    @AfterViews
    public void init() {
        // Links open inside the drawer instead of the browser
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    @Click(R.id.btnDrawerBack)
    public void backClick() {
        // Uses the activity's back handling rather than closing itself, so the activity decides
        // what leaving this page does.
        getActivity().onBackPressed();
    }
}

/*
 * Hosts a WebView that shows one site, taken from stored preferences with a string resource as
 * fallback, and reports its progress to the shared coordinator. onCreateView sets the WebView up
 * and starts the load. The inner PageClient shows the loading state when a page starts and the
 * retry state when it finishes, and sends each link the user follows to the coordinator instead of
 * loading it here. Back presses walk the WebView's own history first.
 */
package com.welvozo.screens;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvozo.core.navigation.Screen;
import com.welvozo.R;

public class BrowserFragment extends BaseScreenFragment {
    WebView webView;
    String url = null;

    public static BrowserFragment create() {
        return new BrowserFragment();
    }

    public Screen getScreen() {
        return Screen.Browser;
    }

    public boolean isBackHandled() {
        // Back steps through pages already visited inside the WebView. Only when none are left is
        // the retry state shown and the press passed to the base fragment.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        } else {
            this.coordinator.showRetry();
            return super.isBackHandled();
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.browser, viewGroup, false);
        this.webView = view.findViewById(R.id.internalWebView);
        // Cached copies are used whenever present, even if stale, and the network is used only on
        // a miss.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.url = this.coordinator.getPreferences().getString("web_view_external_link", getResources().getString(R.string.welvozo_site_link));
        this.webView.setWebViewClient(new PageClient());
        // A direct loadUrl does not pass through shouldOverrideUrlLoading, so this first page
        // opens inside the WebView.
        this.webView.loadUrl(this.url);
        return view;
    }

    private class PageClient extends WebViewClient {
        private PageClient() {
        }

        public void onPageFinished(WebView webView, String url) {
            BrowserFragment.this.coordinator.showRetry();
            super.onPageFinished(webView, url);
        }

        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            BrowserFragment.this.coordinator.showLoading();
            super.onPageStarted(webView, url, bitmap);
        }

        /**
         * Returning true stops this WebView from following the link. The target URL is opened
         * outside it instead.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            BrowserFragment.this.coordinator.openUrl(url);
            return true;
        }
    }
}

/*
 * Copies the page's loading state into its progressVisible flag and spinner, and asks the page for
 * dialog 0 when a load fails.
 */
package com.mivorio.dev214032.app202681;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the refresh spinner while a page loads and dialog 0 when it fails to load.
 */
final class CustomPage67953WebClient extends WebViewClient {
    final Custompage67953 page;

    CustomPage67953WebClient(Custompage67953 page) {
        this.page = page;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        page.progressVisible = true;
        page.showProgress();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        page.progressVisible = false;
        page.hideProgress();
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The activity builds dialog 0 on its first showing and reuses it after that.
        page.showDialog(0);
    }
}

/*
 * Turns a download in the page's web view into a view intent for the URL, typed with the reported
 * MIME type and started from the page activity; the user agent, disposition and length are
 * ignored.
 */
package com.mivorio.dev214032.app202681;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download started in the page to whichever app views its type.
 */
final class CustomPage67953DownloadListener implements DownloadListener {
    final Custompage67953 page;

    CustomPage67953DownloadListener(Custompage67953 page) {
        this.page = page;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimetype);
        page.startActivity(intent);
    }
}

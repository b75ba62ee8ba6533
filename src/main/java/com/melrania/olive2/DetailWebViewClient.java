/*
 * Keeps detail-page navigation inside its WebView, and shows DetailActivity's progress dialog from
 * each page start until that page finishes.
 */
package com.melrania.olive2;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class DetailWebViewClient extends WebViewClient {

	private DetailActivity activity;

	DetailWebViewClient(DetailActivity activity) {
		this.activity = activity;
	}

	// Links open inside the detail page's WebView.
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true tells the WebView the URL was handled here, because loadUrl above has
		// already started it.
		return true;
	}

	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.showProgressDialog();
	}

	public final void onPageFinished(WebView view, String url) {
		activity.dismissProgressDialog();
	}
}

/*
 * Shows a web page for one app, and the integer "type" extra from the launching intent chooses the
 * layout and buttons. Types 1 and 3 use the detail layout with download and secondary buttons, but
 * each type uses its own listeners. Type 2 uses the deletion layout and listens for the
 * FINISH_DETAIL broadcast, which DownloadService sends when a download reaches 100%. The title,
 * back image and web view are looked up after the switch, so every layout used must contain them.
 * The page loads in run, which onCreate posts last.
 */
package com.melrania.olive2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class DetailActivity extends Activity implements Runnable {
	private static String ACTION_UPDATE_PROGRESS =
		"DETAILACTIVITY_UPDATE_PROGRESS";
	WebView webView;
	Button actionButton;
	private Button secondaryButton;
	private Button finishButton;
	Intent intent;
	Bundle extras;
	private int type;
	String title, wapUrl, downloadUrl, imei, pkgName;
	private TextView titleView;
	private ImageView backImage;
	private FinishReceiver finishReceiver;
	private ProgressDialog progressDialog;
	int pos;
	
	protected final void showProgressDialog() {
		progressDialog.setMessage(getString(R.string.notice_loading));
		progressDialog.show();
	}
	
	protected final void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		intent = getIntent();
		extras = intent.getExtras();
		
		type = extras.getInt("type");
		title = extras.getString("title");
		wapUrl = extras.getString("wapUrl");
		
		switch (type) {
		case 1:
			setContentView(R.layout.detail);
			
			downloadUrl = extras.getString("downloadUrl");
			pkgName = extras.getString("pkgName");
			imei = extras.getString("imei");
			// The list position is read only for type 1. OliveActivity.onActivityResult removes
			// the item at the "pos" extra of a RESULT_OK result.
			pos = extras.getInt("pos");
			
			actionButton = (Button)findViewById(R.id.DownloadButton);
			actionButton.setOnClickListener(new DownloadClickListener(this));
			
			secondaryButton = (Button)findViewById(R.id.DislikeButton);
			secondaryButton.setOnClickListener(new CancelClickListener(this));
			break;
		case 2:
			// Only type 2 registers this receiver, and onDestroy unregisters only when type is 2,
			// so registration and removal stay paired.
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.melrania.olive2.FINISH_DETAIL");
			finishReceiver = new FinishReceiver(this);
			registerReceiver(finishReceiver, filter);
			
			setContentView(R.layout.deletedetail);
			
			finishButton = (Button)findViewById(R.id.FinishButton);
			finishButton.setOnClickListener(new CancelClickListener2(this));
			break;
		case 3:
			setContentView(R.layout.detail);
			
			downloadUrl = extras.getString("downloadUrl");
			pkgName = extras.getString("pkgName");
			imei = extras.getString("imei");
			
			actionButton = (Button)findViewById(R.id.DownloadButton);
			actionButton.setOnClickListener(new DownloadClickListener2(this));
			
			secondaryButton = (Button)findViewById(R.id.DislikeButton);
			secondaryButton.setOnClickListener(new DislikeClickListener2(this));
			
			break;
		}
		
		// The dialog exists only from this point, so showProgressDialog and dismissProgressDialog
		// must not run before onCreate reaches here.
		progressDialog = new ProgressDialog(this);
		
		titleView = (TextView)findViewById(R.id.TitleView);
		
		backImage = (ImageView)findViewById(R.id.BackImageView);
		backImage.setOnClickListener(new ReloadClickListener(this));
		
		webView = (WebView)findViewById(R.id.WebView);
		titleView.setText(title);
		// JavaScript and the custom client are set before run loads the page, so they apply to the
		// first load.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new DetailWebViewClient(this));
		
		// onCreate already runs on the UI thread, so runOnUiThread calls run at once and the load
		// starts before onCreate returns.
		runOnUiThread(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This mirrors the type 2 check in onCreate; unregistering a receiver that was never
		// registered would throw.
		if (type == 2)
			this.unregisterReceiver(finishReceiver);
	}
	
	public void onPause() {
		super.onPause();
		com.mobclick.android.b.a(this);
	}

	public void onResume() {
		super.onResume();
		com.mobclick.android.b.b(this);
	}

	public void run() {
		webView.loadUrl(wapUrl);
	}
}

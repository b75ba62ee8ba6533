/*
 * Main screen that lists recommended apps fetched as JSON pages from a server, leaving out
 * packages already installed or marked disliked. run executes on a background thread from onCreate
 * and reload. It builds an AppListAdapter through buildAdapter, which calls fetchJson and then
 * loadIcon for each item, and then sends message 0 to handler. fetchJson sends -1 for HTTP 408 and
 * -2 for 204. offset is shared paging state: it starts at a random 0–49, and each fetch advances
 * it by max before building the URL. onCreate also starts OliveService, registers the device and
 * shows a one-time first-run prompt.
 */
package com.melrania.olive2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrania.olive2.prefs.AppPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class OliveActivity extends Activity implements Runnable {
	private ImageView moreButton;
	private View footerView;
	ListView listView;
	AppListAdapter adapter;
	private LayoutInflater inflater;
	private TelephonyManager telephonyManager;
	private HashSet installedPackages;
	String deviceId;
	private ConnectionChangeReceiver connectionReceiver;
	private ProgressDialog progressDialog = null;
	private int offset = 0;
	boolean firstRun = true;
	String listUrl;
	Runnable loadMoreTask;
	Thread loadThread;
	private AdapterView.OnItemClickListener itemClickListener;
	Handler handler;

	public OliveActivity()
	{
		// These are built in the constructor, so they exist before onCreate wires them to the list
		// and before any background load sends messages.
		loadMoreTask =  new LoadMoreTask(this);
		// 点击事件
		itemClickListener =  new ItemClickListener(this);
		handler = new LoadHandler(this);
	}

	/**
	 * This makes a blocking network read, so it must run off the main thread. It returns null for
	 * a malformed URL or a failed read, and buildAdapter stores that null under "iconPath".
	 */
	private static Drawable loadIcon(String iconPath) {
		Drawable drawable = null;
		try {
			// 加载 URL 路径为 iconPath 的图像
			InputStream is = (InputStream)new URL(iconPath).getContent();
			drawable = Drawable.createFromStream(is, "src");
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}

	final AppListAdapter buildAdapter(String url, Integer max) {
		List items = new ArrayList();
		try {
			String response = fetchJson(url, max);
			// response为空的时候的操作已经在fetchJson内部被处理了，这里直接返回
			if (response == null)
				return null;
			JSONArray jArray = new JSONArray(response);
			for (int i = 0; i < jArray.length(); i++) {
				Map map = new HashMap();
				// 取得每个应用的信息
				JSONObject jObj = (JSONObject)jArray.get(i);
				String pkgName = (String)jObj.get("packageName");
				// An item is kept only if its package is neither installed nor disliked and not
				// already in the current adapter, so later pages do not repeat rows already shown.
				if (!installedPackages.contains(pkgName) && (adapter == null || !adapter.hasItemWithValue(pkgName))) {
					map.put("title", jObj.get("title"));
					map.put("downloadUrl", jObj.get("downloadUrl"));
					map.put("iconPath", loadIcon((String)jObj.get("iconPath")));
					map.put("wapUrl", jObj.get("wapUrl"));
					map.put("pkgName", pkgName);
					// Missing size or provider fields get localized placeholder strings.
					if (jObj.has("size"))
						map.put("size", jObj.get("size"));
					else
						map.put("size", getString(R.string.prompt_unknown));

					if (jObj.has("provider"))
						map.put("provider", jObj.get("provider"));
					else
						map.put("provider", getString(R.string.prompt_none));

					items.add(map);
				}
			}
		} catch (Exception e) {
			// Any parse error ends the loop, but an adapter is still returned with the items
			// collected so far, possibly none.
			e.printStackTrace();
		}

		return new AppListAdapter(this, items, deviceId);
	}

	private String fetchJson(String url, Integer max) {
		// offset grows before the URL is built. For example, a starting offset of 7 and max 10
		// request "&start=17&max=10", and the next call with max 10 requests start=27.
		offset += max;
		// 构造URL
		String fullUrl = url + "&start=" + offset + "&max=" + max;
		StringBuilder sb = new StringBuilder();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(fullUrl);
			HttpResponse response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			// Any other status, a missing entity or an I/O error returns an empty string;
			// JSONArray rejects it, and buildAdapter then returns an adapter with no items.
			if (statusLine.getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					reader.close();
					content.close();
				}
			} else if (statusLine.getStatusCode() == 408) {
				handler.sendEmptyMessage(-1);
			} else if (statusLine.getStatusCode() == 204) {
				handler.sendEmptyMessage(-2);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down in finally frees this call's client connections even when execute
			// throws.
			httpClient.getConnectionManager().shutdown();
		}
		return sb.toString();
	}

	private void showProgressDialog() {
		progressDialog.setMessage(getString(R.string.notice_loading));
		progressDialog.show();
	}

	// 收集已安装的apk包
	private HashSet collectInstalledPackages() { 
		PackageManager pm = getPackageManager();
		HashSet set = new HashSet();
		for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
			// Only packages with a uid above Process.FIRST_APPLICATION_UID are counted, which
			// leaves out system packages.
			if (packageInfo.applicationInfo.uid > Process.FIRST_APPLICATION_UID) {
				set.add(packageInfo.applicationInfo.packageName);
			}
		}
		// 获取被隐藏的Item包
		HashSet dislikes = AppPrefs.getDislikeItems(this);
		if (dislikes != null) {
			// Disliked packages join the same set, so buildAdapter filters them exactly like
			// installed ones.
			set.addAll(dislikes);
		}
		return set;
	}

	private void showExitDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.prompt_choice)
				.setMessage(R.string.prompt_confirm_exit)
				.setPositiveButton(R.string.prompt_yes, new ExitConfirmListener(this))
				.setNegativeButton(R.string.prompt_no, new ExitCancelListener(this))
				.show();
	}

	protected final void reload()
	{
		
		showProgressDialog();
		// offset is not reset, so a reload requests the page after the last one fetched.
		new Thread(this).start();
	}
	
	protected final void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case Activity.RESULT_OK:
				// Only a RESULT_OK result is handled, and it removes the row at the returned
				// position; other result codes are ignored.
				int pos = data.getExtras().getInt("pos");
				adapter.removeItem(pos);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		com.mobclick.android.b.c(this);
		startService(new Intent(this, OliveService.class));
		setContentView(R.layout.main);
		// 从0~50随机加载
		offset = (int)(Math.random()*1000)%50;
		// 注册监听网络变化的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		connectionReceiver = new ConnectionChangeReceiver();
		registerReceiver(connectionReceiver, filter);
		// 获取本机IMEI
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = telephonyManager.getDeviceId();
		// Device registration runs on its own thread, so onCreate is not blocked on the network.
		new Thread(new DeviceRegisterTask(this, deviceId)).start();
		// 列表页URL
		listUrl = "http://apps.example/app/get.php?t=device&duid=" + deviceId;
		progressDialog = new ProgressDialog(this);
		// collectInstalledPackages
		installedPackages = collectInstalledPackages();
		moreButton = (ImageView)findViewById(R.id.BackImageView);
		moreButton.setOnClickListener(new MoreClickListener(this));
		// footer更多的View
		footerView = inflater.inflate(R.layout.loader, null);
		footerView.setId(R.layout.loader);
		ViewHolder2 holder2 = new ViewHolder2(this);
		holder2.progressBar = ((ProgressBar)footerView.findViewById(R.id.ProgressBar));
		holder2.progressBar.setIndeterminate(true);
		holder2.textView = ((TextView)footerView.findViewById(R.id.TextText));
		footerView.setTag(holder2);
		footerView.setClickable(false);
		listView = (ListView)findViewById(R.id.MainListView);
		// 添加footer
		listView.addFooterView(footerView, null, false);
		// 设置listView上adapter的点击事件
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(new ScrollListener(this));
		showProgressDialog();
		// 启动加载列表线程
		new Thread(this).start();	
		// 第一次启动提示
		if (AppPrefs.isFirstStart(this)) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.prompt_firstuse)
					.setMessage(R.string.prompt_first_instruction)
					.setPositiveButton(R.string.prompt_yes, new PromptPositiveListener(this))
					.setNegativeButton(R.string.prompt_no, new PromptNegativeListener(this)).show();

			// First start is marked as soon as the prompt is shown, whichever button is later
			// chosen.
			AppPrefs.markFirstStartDone(this);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.menu_feedback);
		menu.add(0, 1, 1, R.string.menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectionReceiver);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back键(=4)重复次数为0(即第一次按下)时起效
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
		}
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		// feedback
		case 0:
			com.mobclick.android.b.d(this);
			break;
		// exit
		case 1:
			showExitDialog();
			break;
		}
		return true;
	}

	public void onPause() {
		super.onPause();
		com.mobclick.android.b.a(this);
	}

	public void onResume() {
		super.onResume();
		com.mobclick.android.b.b(this);
	}

	protected void onStart() {
		super.onStart();
	}
	
	public void run() {
		try {
			// The first request asks for 10 items. If filtering leaves fewer, a second request
			// asks for the rest and merges them; for example, 6 kept leads to a request for 4.
			// That second buildAdapter also checks the adapter already assigned here, so
			// duplicates are skipped.
			adapter = buildAdapter(listUrl, 10);
			int  count = adapter.getCount();
			if (count < 10)
				adapter.addAll(buildAdapter(listUrl, 10 - count));
			// Message 0 is sent only after both fetches succeed; any exception skips it.
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

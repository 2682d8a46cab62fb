/*
 * Shows one page in a WebView inside an action-bar activity, with a refresh menu item and Back-key
 * history navigation. The page's URL comes from a string resource. Lifecycle hooks pause and
 * resume the WebView, cookie syncing, ads and analytics. onCreate must run before the other
 * callbacks, since onKeyDown and onSaveInstanceState use the WebView field without a null check.
 * onCreateOptionsMenu stores the refresh item, and showProgress and hideProgress swap a spinner on
 * and off that item. progressVisible lets a rebuilt menu show the spinner again.
 */
package com.mivorio.dev214032.app202681;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage70012 extends SherlockActivity {

	private MenuItem refreshMenuItem;
	/**
	 * -1 means no style has been chosen yet; onCreate then asks ActionBarHelper for one, and
	 * onStart applies it again on every start.
	 */
	int actionBarStyle = -1;

	WebView webView;

	private int pendingState = -1;

	boolean enabled = true;

	// Calls a no-argument WebView method by name, ignoring it when unavailable.
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				// Exceptions thrown inside the invoked method are swallowed too, so pausing or
				// resuming never throws from here.
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Read only by onCreateOptionsMenu to put the spinner back when the menu is rebuilt;
	 * showProgress and hideProgress do not change it.
	 */
	boolean progressVisible = false;

	protected final void showProgress() {
		// Does nothing until onCreateOptionsMenu has found the refresh item; setting the action
		// view to null restores the item's normal look.
		if (refreshMenuItem != null) refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}

	protected final void hideProgress() {
		if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custompage70012);

		Analytics.initialize(this);

		if (this.actionBarStyle == -1) {
			this.actionBarStyle = ActionBarHelper.getActionBarStyle(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeButtonEnabled(actionBar, false);
			ActionBarHelper.applyStyle(actionBar, actionBarStyle);

		}

		// Must exist before onResume and onPause call CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);

		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new CustomPage70012WebClient(this));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// API level 7 and below have only the boolean setPluginsEnabled; later levels use
		// PluginState.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginsEnabled(true);
		} else {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setUseWideViewPort(true);

		webView.setDownloadListener(new CustomPage70012DownloadListener(this));

		// Restoring keeps the back history and current page across recreation instead of reloading
		// the start URL.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
		else {
			webView.loadUrl(getString(R.string.Custompage70012_webview_content));
		}

	    AdManager.initialize();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		// Dialog id 0 is built by DialogHelper and refreshed in onPrepareDialog; any other id
		// falls back to the default.
		case 0:
			dialog = DialogHelper.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper.inflateCommonMenu(inflater, menu);
		// Null if the inflated menu has no refresh id, in which case the progress methods do
		// nothing.
		refreshMenuItem = menu.findItem(R.id.refresh);
		if (progressVisible) showProgress();
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first; only when no earlier page exists does the default
		// handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&webView.canGoBack()) {
            webView.goBack();
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;

		switch (item.getItemId())
		{
			case R.id.refresh:
				if (webView != null) webView.reload();
				break;
			default:
				// Other items go to ActionBarHelper first and then to the superclass; false is
				// returned only when neither handles them.
				if (!ActionBarHelper.handleMenuItem(this, item)) {
					if(!super.onOptionsItemSelected(item)) {
						processed = false;
					}
				}
		}

		return processed;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the WebView and stops cookie syncing while the activity is hidden; onResume
		// undoes both.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		AdManager.pause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			DialogHelper.prepareDialog(dialog);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the WebView state that onCreate restores on recreation.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

        AdManager.start();

		// Reapplied on each start so the style chosen in onCreate holds after the activity returns
		// to the foreground.
		ActionBarHelper.updateStyle(getSupportActionBar(), actionBarStyle);

		Analytics.startTracking(this, "Custom Page");
	}

	@Override
	protected void onStop() {
		super.onStop();

		AdManager.stop();

		Analytics.stopTracking(this);
	}
}

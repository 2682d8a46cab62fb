/*
 * Runs downloads one at a time on the IntentService worker thread. Each start intent names a
 * source URI and a target path, and broadcasts announce start, progress, completion, error and
 * cancellation. onHandleIntent reads the extras and calls downloadFile, which resolves the target
 * file, holds a Wi-Fi lock and passes the transfer to FileFetcher with a DownloadCallback. Cancel
 * requests are handled in onStartCommand on the main thread before they are queued. That method
 * sets the volatile cancelled flag and the callback's own flag, and onDestroy sets both as well.
 */
package com.mivorio.dev214032.app202681;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Sent through startService; an optional EXTRA_FROM_URI limits the cancel to that download.
	 */
	public static final String ACTION_CANCEL = "com.mivorio.dev214032.app202681.FileDownloader.action.CANCEL";

	public static final String EXTRA_FROM_URI = "com.mivorio.dev214032.app202681.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.mivorio.dev214032.app202681.extra.TO_PATH";
	public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev214032.app202681.extra.PROGRESS_BYTES";
	public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev214032.app202681.extra.TOTAL_BYTES";
	public static final String EXTRA_AUTOPLAY = "com.mivorio.dev214032.app202681.extra.AUTOPLAY";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev214032.app202681.extra.ERROR_MESSAGE";
	public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev214032.app202681.extra.ACCEPT_HEADER";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev214032.app202681.extra.UNACCEPTABLE_MIME_TYPES";
	public static final String EXTRA_OVERWRITE = "com.mivorio.dev214032.app202681.extra.OVERWRITE";

	public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev214032.app202681.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_PROGRESS = "com.mivorio.dev214032.app202681.FileDownloader.broadcast.PROGRESS";
	public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev214032.app202681.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev214032.app202681.FileDownloader.broadcast.ERROR";
	public static final String BROADCAST_CANCELLED = "com.mivorio.dev214032.app202681.FileDownloader.broadcast.CANCELLED";

	DownloadCallback downloadCallback;

	/**
	 * Written on the main thread by onStartCommand and onDestroy and read on the worker thread,
	 * hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * URI of the current download, which onStartCommand compares with a cancel request's URI.
	 */
	private volatile String fromUri;

	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite) {
		File file = null;

		if ((fromUri != null)&&(toPath != null)) {
			file = new File(toPath);
			if (file.isDirectory()) {
				String filename = URLUtil.guessFileName(fromUri, null, null);
				if (filename == null) throw new IllegalArgumentException("Could not determine filename.");
				file = new File(file, filename);
			}

			// With overwrite false, an existing file is returned without any download or
			// DOWNLOADING broadcast, so onHandleIntent still reports it as downloaded.
			if (overwrite || !file.exists()) {

				final WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
				WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

				try {
					if (wifiLock != null) {
						// Not reference-counted, so the single release in finally frees it.
						wifiLock.setReferenceCounted(false);
						try {
							// If acquiring is refused, the download still proceeds without the
							// lock.
							wifiLock.acquire();
						}
						catch (UnsupportedOperationException e) {
							e.printStackTrace();
						}
					}

					Intent intent = new Intent();
					intent.setAction(BROADCAST_DOWNLOADING);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(FileDownloader.EXTRA_FROM_URI, fromUri);
					intent.putExtra(FileDownloader.EXTRA_TO_PATH, file.getAbsolutePath());
					sendBroadcast(intent);

					// Kept in the field so a cancel arriving through onStartCommand or onDestroy
					// can flag it while FileFetcher runs.
					downloadCallback = new DownloadCallback(this, fromUri);
					FileFetcher.download(fromUri, file, acceptHeader, unacceptableMimeTypes, downloadCallback);
				}
				catch (IOException e) {
					// On I/O failure an ERROR broadcast goes out and null is returned, so no
					// DOWNLOADED broadcast follows.
					e.printStackTrace();
					broadcastError(fromUri, e.getMessage());
					file = null;
				}
				finally {
					// Runs on every path, including failures, so the lock never outlives the
					// transfer.
					if ((wifiLock != null) && wifiLock.isHeld()) {
						wifiLock.release();
					}
				}
			}
		}

		return file;
	}

	private void broadcastCancelled(String fromUri) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.putExtra(FileDownloader.EXTRA_FROM_URI, fromUri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	private void broadcastError(String fromUri, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FileDownloader.EXTRA_FROM_URI, fromUri);
		intent.putExtra(FileDownloader.EXTRA_ERROR_MESSAGE, errorMessage);
		sendBroadcast(intent);
	}

	final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PROGRESS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FileDownloader.EXTRA_FROM_URI, fromUri);
		intent.putExtra(FileDownloader.EXTRA_PROGRESS_BYTES, progressBytes);
		intent.putExtra(FileDownloader.EXTRA_TOTAL_BYTES, totalBytes);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		this.cancelled = true;

		if (downloadCallback != null) {
			downloadCallback.cancelled = true;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Cancellation is handled in onStartCommand(); the CANCEL queued after it does nothing here.
		if (ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		fromUri = intent.getStringExtra(EXTRA_FROM_URI);
		String toPath = intent.getStringExtra(EXTRA_TO_PATH);

		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// Overwrite defaults to true when the extra is absent.
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

		if ((fromUri == null)||(toPath == null)) {
			broadcastError(fromUri, "Invalid Parameters");
		}
		else {
			File result = this.downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);

			// Checked after downloadFile returns, so a cancelled transfer is reported as CANCELLED
			// even if a file came back, in addition to the broadcast onStartCommand already sent.
			if (cancelled) {
				broadcastCancelled(fromUri);
			}
			else if (result != null) {
				boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);

				Intent newIntent = new Intent();
				newIntent.setAction(BROADCAST_DOWNLOADED);
				newIntent.addCategory(Intent.CATEGORY_DEFAULT);
				newIntent.putExtra(EXTRA_FROM_URI, fromUri);
				newIntent.putExtra(EXTRA_TO_PATH, result.getAbsolutePath());
				newIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
				sendBroadcast(newIntent);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(ACTION_CANCEL)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri))) {
					this.cancelled = true;
					if (downloadCallback != null) {
						downloadCallback.cancelled = true;
					}

					// Reports the current download's URI, not the URI in the request.
					broadcastCancelled(this.fromUri);
					// Stopping leads to onDestroy, which sets both cancellation flags again.
					stopSelf();
				}
			}
		}

		// Passing every intent on queues it, including CANCEL ones, which onHandleIntent then
		// skips.
		return super.onStartCommand(intent, flags, startId);
	}
}

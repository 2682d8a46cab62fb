package com.mivorio.dev214032.app202681;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto cache statuses and rebroadcasts them. URIs the cache has no
 * entry for are ignored, so downloads for deleted or unknown items change nothing.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService audioCacheService) {
		service = audioCacheService;
	}
	
	@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev214032.app202681.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
					String path = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.TO_PATH");
					service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
					service.broadcastDownloading(fromUri, path);
				}
			}
			if ("com.mivorio.dev214032.app202681.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
					String path = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.TO_PATH");
					// The flag, which deleteItem clears when the file is gone, is set before the
					// status changes to DOWNLOADED.
					service.cache.setItemFlag(fromUri, true);
					service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev214032.app202681.extra.AUTOPLAY", false);
					service.broadcastDownloaded(fromUri, path, autoPlay);
				}
			}
			else if ("com.mivorio.dev214032.app202681.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FROM_URI");				
				if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
					// A cancelled download only updates the status; no service broadcast is sent.
					service.cache.setStatus(fromUri, CacheState.CANCELLED);
				}
			}
			else if ("com.mivorio.dev214032.app202681.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FROM_URI");	
				if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
					service.cache.setStatus(fromUri, CacheState.ERROR);
					String errorMessage = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.ERROR_MESSAGE");
		            // A specific message from the downloader is forwarded. Otherwise a generic
		            // error with an empty FILE extra is sent.
		            if (errorMessage != null && errorMessage.length() > 0) {
		            	service.broadcastErrorFile(errorMessage);
		            }
					else
						service.broadcastError();
				}
			}
		}
}

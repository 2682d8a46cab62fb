package com.mivorio.dev214032.app202681;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader replies. A reply whose file name differs from loadingFileName is stale
 * and ignored, and a reply without a FILENAME extra is dropped the same way.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService audioCacheService) {
		service = audioCacheService;
	}

	@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev214032.app202681.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FILENAME");
				if (fileName != null && fileName.equals(service.loadingFileName)) {
					service.loadedFileName = fileName;
					// The loaded map replaces the current one wholesale, so a listener set on the
					// old map does not carry over; a new one is set below.
					service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev214032.app202681.extra.AUDIO_CACHE");
					if (fileName.equals(service.pendingFileName))
						service.pendingFileName = "";
					service.cache.setListener(new CacheLoadListener(this));
					service.broadcastLoaded(fileName);
					// loading is cleared only after the LOADED broadcast has gone out.
					service.loading = false;
					service.loadingFileName = "";
				}
			}
			else if ("com.mivorio.dev214032.app202681.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FILENAME");
				if (fileName != null && fileName.equals(service.loadingFileName)) {
					service.broadcastCancelled(fileName);
					service.loading = false;
					service.loadingFileName = "";
				}
			}
			else if ("com.mivorio.dev214032.app202681.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FILENAME");
				if (fileName != null && fileName.equals(service.loadingFileName)) {
					service.broadcastError();
					service.loading = false;
					service.loadingFileName = "";
				}
			}
	    }		
}

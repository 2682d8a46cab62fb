package com.mivorio.dev214032.app202681;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver replies for the file named by savingFileName. A successful, cancelled or
 * failed save all end the save and then start the pending load, so a switch requested through
 * requestLoad goes ahead even when the save does not succeed.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audioCacheService) {
		service = audioCacheService;
	}

	@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev214032.app202681.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FILENAME");
				if (fileName != null && fileName.equals(service.savingFileName)) {
					service.broadcastSaved(fileName);
					service.saving = false;
					service.savingFileName = "";
	        		// loadCache may already have cleared pendingFileName. Clearing it again also
	        		// covers a request that loadCache ignored because that file was already
	        		// loading.
	        		if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
	        			service.loadCache(service.pendingFileName);
	        			service.pendingFileName = "";
	        		}
				}
			}
			else if ("com.mivorio.dev214032.app202681.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FILENAME");
				if (fileName != null && fileName.equals(service.savingFileName)) {
					service.broadcastCancelled(fileName);
					service.saving = false;
					service.savingFileName = "";
	        		if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
	        			service.loadCache(service.pendingFileName);
	        			service.pendingFileName = "";
	        		}
				}
			}
			else if ("com.mivorio.dev214032.app202681.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FILENAME");
				if (fileName != null && fileName.equals(service.savingFileName)) {
					service.broadcastError();
					service.saving = false;
					service.savingFileName = "";
	        		if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
	        			service.loadCache(service.pendingFileName);
	        			service.pendingFileName = "";
	        		}
				}
			}
		}	
}

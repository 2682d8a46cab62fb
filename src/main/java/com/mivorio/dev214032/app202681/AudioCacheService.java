/*
 * Keeps an in-memory audio cache map and hands its slow work to other services: FileDownloader for
 * downloads, AudioCacheSaver for writing the map to a file and AudioCacheLoader for reading it
 * back. Each is started with startService, and its result comes back through one of three
 * receivers registered in onCreate. Those receivers update item states and the shared loading,
 * saving and pending fields, then report to clients with AudioCache broadcasts. Clients reach the
 * service by binding through ServiceBinder or by sending actions to onStartCommand. A file switch
 * always runs save then load: the current file is saved, and the save's outcome triggers the
 * pending load.
 */
package com.mivorio.dev214032.app202681;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Each CacheStore method forwards to the cache field. While cache is null, as it is after
 * onDestroy, each answers with an empty item, false, NONE or an empty string.
 */
public class AudioCacheService extends Service implements CacheStore {

	/**
	 * Stored by setListener. The cache map itself is given a ServiceCacheListener in onCreate, not
	 * this object.
	 */
	CacheListener listener;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Name of the file whose contents are in cache. It is set only when a LOADED reply matches
	 * loadingFileName, and it is saved back in onDestroy and before a switch in requestLoad.
	 */
	String loadedFileName = "";
	/**
	 * True from loadCache until the loader receiver sees LOADED, CANCELLED or ERROR for
	 * loadingFileName.
	 */
	boolean loading;
	/**
	 * Also serves as a guard, so a second loadCache for the same file is dropped while the first
	 * runs.
	 */
	String loadingFileName;
	/**
	 * True from saveCache until the saver receiver sees a reply for savingFileName. The name
	 * likewise blocks a repeat save to the same file.
	 */
	boolean saving;
	String savingFileName;
	/**
	 * File to load once the running save finishes. An empty string means nothing is waiting.
	 */
	String pendingFileName = "";
	
	/**
	 * Sends the cache map and the target name to AudioCacheSaver. Returns quietly on an empty
	 * name, a null cache or a save to the same name already running. A save to a different name is
	 * not blocked, and savingFileName then tracks only the latest one.
	 */
	private void saveCache(String fileName) {
		if (fileName == null || fileName.length() <= 0)
			return;
		
		if (cache == null) {
	        return;
		}
		
		if (fileName.equals(savingFileName))
			return;
			
		Intent intent;
			
		intent = new Intent(this, AudioCacheSaver.class);
		// The cast needs cache to be an AudioCacheMap. The field initializer, onCreate and the
		// loader receiver only ever assign that type.
		intent.putExtra("com.mivorio.dev214032.app202681.extra.AUDIO_CACHE", (AudioCacheMap)cache);
        intent.putExtra("com.mivorio.dev214032.app202681.extra.FILENAME", fileName);
        // The flags are set before startService, so a repeat call made before the reply arrives is
        // rejected by the name check above.
        saving = true;
        savingFileName = fileName;
        startService(intent);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev214032.app202681.CacheStore#getItem(java.lang.String)
	 */
	@Override
	public final CacheItem getItem(String fileName) {
		// Returns CacheItem.empty() rather than null when there is no cache, so callers need no
		// null check.
		if (cache != null)
			return cache.getItem(fileName);
		return CacheItem.empty();
	}

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev214032.app202681.CacheStore#getDirectory()
	 */
	@Override
	public final String getDirectory() {
		if (cache != null) {
			return cache.getDirectory();
		}
		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev214032.app202681.CacheStore#setListener(com.mivorio.dev214032.app202681.CacheListener)
	 */
	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev214032.app202681.CacheStore#setItemSlot(java.lang.String, int)
	 */
	@Override
	public final void setItemSlot(String fileName, int slot) {
		if (cache != null) {
			cache.setItemSlot(fileName, slot);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev214032.app202681.CacheStore#setItemSlotStatus(java.lang.String, int, com.mivorio.dev214032.app202681.CacheState)
	 */
	@Override
	public final void setItemSlotStatus(String fileName, int slot, CacheState status) {
		if (cache != null)
			cache.setItemSlotStatus(fileName, slot, status);
	}

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev214032.app202681.CacheStore#setStatus(java.lang.String, com.mivorio.dev214032.app202681.CacheState)
	 */
	@Override
	public final void setStatus(String fileName, CacheState status) {
		if (cache != null)
			cache.setStatus(fileName, status);
	}

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev214032.app202681.CacheStore#setFilePath(java.lang.String, java.lang.String)
	 */
	@Override
	public final void setFilePath(String fileName, String path) {
		if (cache != null)
			cache.setFilePath(fileName, path);		
	}
	
	/**
	 * Relays a finished download to clients. It carries through the autoplay flag that
	 * downloadFile put on the downloader intent.
	 */
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev214032.app202681.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.TO_PATH", toPath);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.AUTOPLAY", autoPlay);
		sendBroadcast(intent);
	}

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev214032.app202681.CacheStore#setItemFlag(java.lang.String, boolean)
	 */
	@Override
	public final void setItemFlag(String fileName, boolean flag) {
		if (cache != null)
			cache.setItemFlag(fileName, flag);
	}

	@Override
	public final boolean hasItem(String fileName) {
		if (cache != null)
			return cache.hasItem(fileName);
		return false;
	}

	@Override
	public final boolean isInCache(String fileName) {
		if (cache != null)
			return cache.isInCache(fileName);
		return false;
	}

	@Override
	public final CacheState getStatus(String fileName) {
		if (cache != null)
			return cache.getStatus(fileName);
		return CacheState.NONE;
	}

	@Override
	public final String getFilePath(String fileName) {
		if (cache != null)
			return cache.getFilePath(fileName);
		return "";
	}

	@Override
	public final String getAlias(String fileName) {
		if (cache != null)
			return cache.getAlias(fileName);
		return "";
	}

	@Override
	public final String getTargetPath(String fileName) {
		if (cache != null)
			return cache.getTargetPath(fileName);
		return "";
	}

	/**
	 * Returns true when a download was started or the file is already on disk. Returns false for a
	 * null cache, an empty URI or unmounted external storage. Example: with overwriteExisting
	 * false and a cached URI whose file exists, the status becomes READY, ALREADY_IN_CACHE is
	 * broadcast and no download starts. If that file was removed from disk, the call falls through
	 * and downloads again.
	 */
	public final boolean downloadFile(String fromUri, boolean overwriteExisting, boolean autoPlay) {
		String path;
		File file;
		
		if (cache == null)
	        return false;
		
		if (fromUri == null || fromUri.length() <= 0)
			return false;
		
		if (!overwriteExisting && cache.isInCache(fromUri)) {
			path = cache.getFilePath(fromUri);
			file = new File(path);
			if (file.exists()) {
				cache.setStatus(fromUri, CacheState.READY);
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev214032.app202681.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev214032.app202681.extra.FROM_URI", fromUri);
				intent.putExtra("com.mivorio.dev214032.app202681.extra.TO_PATH", path);
				intent.putExtra("com.mivorio.dev214032.app202681.extra.AUTOPLAY", autoPlay);
				sendBroadcast(intent);
				return true;
			}
		}
			
		// The mount check comes after the cache-hit path, so only a fresh download requires it.
		if (!FileUtils.isExternalStorageMounted())
			return false;
			
		// The DOWNLOADING broadcast from the downloader later moves the item on from this state.
		cache.setStatus(fromUri, CacheState.QUEUED);
        // Creates the cache directory and any parents, so the downloader can write to the target
        // path.
        File direct = new File(cache.getDirectory());
        direct.mkdirs();
        
        // The cache computes the target path, and it is stored as the item's file path before the
        // download starts. This lets getFilePath and deleteItem find it while the download runs.
        path = cache.getTargetPath(fromUri);
        cache.setFilePath(fromUri, path);

        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.mivorio.dev214032.app202681.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev214032.app202681.extra.TO_PATH", cache.getFilePath(fromUri));
        // Requests audio content and lists text/html under the unacceptable-types extra for the
        // downloader.
        intent.putExtra("com.mivorio.dev214032.app202681.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.mivorio.dev214032.app202681.extra.AUTOPLAY", autoPlay);
        intent.putExtra("com.mivorio.dev214032.app202681.extra.OVERWRITE", false);
        ArrayList<String> invalidTypes = new ArrayList<String>();
        invalidTypes.add("text/html");
        intent.putStringArrayListExtra("com.mivorio.dev214032.app202681.extra.UNACCEPTABLE_MIME_TYPES", invalidTypes);
        startService(intent);

        return true;
	}
	    
	CacheStore cache = new AudioCacheMap();
	private final Handler handler = new Handler();
			
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new ServiceBinder that wraps this service.
		ServiceBinder binder = new ServiceBinder(this);
		return(binder);
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Dispatches on the action. START and SET_ITEM do nothing, and unknown actions match no
		// branch.
		String action = intent.getAction();
		if (action.equals("com.mivorio.dev214032.app202681.AudioCache.action.START")) {
		}
		else if (action.equals("com.mivorio.dev214032.app202681.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FILENAME");
			// A missing or empty name falls back to the same default cache file name that the
			// LOAD_CACHE branch uses.
			if (fileName == null || fileName.length() == 0)
				fileName = "com.mivorio.dev214032.app202681_cache.dat";
			saveCache(fileName);
		}
		else if (action.equals("com.mivorio.dev214032.app202681.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FILENAME");
			if (fileName == null || fileName.length() == 0)
				fileName = "com.mivorio.dev214032.app202681_cache.dat";
			loadCache(fileName);
		}
		else if (action.equals("com.mivorio.dev214032.app202681.AudioCache.action.SET_ITEM")) {
			
		}
		else if (action.equals("com.mivorio.dev214032.app202681.AudioCache.action.DOWNLOAD")) {
			// Both boolean extras default to false when absent.
			downloadFile(
					intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FROM_URI"), 
					intent.getBooleanExtra("com.mivorio.dev214032.app202681.extra.OVERWRITE", false),
					intent.getBooleanExtra("com.mivorio.dev214032.app202681.extra.AUTOPLAY", false)
					);			
		}
		else if (action.equals("com.mivorio.dev214032.app202681.AudioCache.action.DELETE")) {
			deleteItem(intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FROM_URI"));
		}
		        
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // commands are still pending.
        return START_NOT_STICKY;
    }

	/**
	 * Sends the status as its enum name, so receivers get a string rather than the enum.
	 */
	final void broadcastStatusChange(String fileName, CacheState newStatus) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev214032.app202681.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.STATUS", newStatus.name());
		intent.putExtra("com.mivorio.dev214032.app202681.extra.FILE", fileName);
		sendBroadcast(intent);		
	}

	/**
	 * Puts the message text under the FILE extra, the same key that broadcastError fills with an
	 * empty string.
	 */
	final void broadcastErrorFile(String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev214032.app202681.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.FILE", errorMessage);
		sendBroadcast(intent);
	}

	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev214032.app202681.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.FILE", "");
		sendBroadcast(intent);
	}

	/**
	 * Unlike the other two error broadcasts, this one carries the URI under FILE and the text
	 * under ERROR_MESSAGE.
	 */
	final void broadcastErrorMessage(String fromUri, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev214032.app202681.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.FILE", fromUri);
		sendBroadcast(intent);
	}

	final void broadcastDownloading(String fromUri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev214032.app202681.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.TO_PATH", path);
		sendBroadcast(intent);		
	}
	final void broadcastDeleted(String fromUri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev214032.app202681.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.TO_PATH", path);
		sendBroadcast(intent);		
	}
	
	/**
	 * Switches the cache to another file. Example: with a.dat loaded and b.dat requested, b.dat
	 * becomes pending and a.dat is saved. AudioCacheSaverReceiver then loads b.dat when that save
	 * ends, whether it succeeded, was cancelled or failed. With nothing loaded yet, the file is
	 * loaded at once. Requesting the file already loaded clears any pending switch.
	 */
	public final void requestLoad(String fileName) {
		if (fileName == null || fileName.length() <= 0)
			return;
		
		if (loadedFileName == null || loadedFileName.length() == 0) {
			loadCache(fileName);
		}
		else if (!fileName.equals(loadedFileName)) {
			// save the current cache first; the pending file is loaded once saving is done
    		pendingFileName = fileName;
			saveCache(loadedFileName);  			
		}
		else {
			pendingFileName = "";
		}
	}
	
	/**
	 * Starts AudioCacheLoader for the file. The new map replaces cache only later, when
	 * AudioCacheLoaderReceiver gets LOADED. Rejected for an empty name, a null cache, or a load of
	 * the same file already running.
	 */
	final void loadCache(String fileName) {
		if (fileName == null || fileName.length() <= 0)
			return;
		
        if (cache == null) {
        	return;
        }
        
        if (fileName.equals(loadingFileName))
        	return;
        
		Intent intent;
		intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.FILENAME", fileName);
		loading = true;
		loadingFileName = fileName;
		startService(intent);
		// Clearing the pending name here keeps the saver receiver from starting the same load a
		// second time.
		if (fileName.equals(pendingFileName))
			pendingFileName = "";
	}
	
	final void broadcastLoaded(String fileName) {
		
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev214032.app202681.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	final void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev214032.app202681.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	/**
	 * Used with the same action for both cancelled saves and cancelled loads.
	 */
	final void broadcastCancelled(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev214032.app202681.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev214032.app202681.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	/**
	 * Only an item in DOWNLOADING gets a cancel request. Any status other than QUEUED and
	 * DOWNLOADING matches no branch, and nothing happens.
	 */
	public final void cancelDownload(String fromUri) {
		if (cache == null)
	        return;
		
		if (fromUri == null || fromUri.length() <= 0)
			return;
		
		CacheState status = cache.getStatus(fromUri);
		
		if (status == CacheState.QUEUED) {
			// queued downloads are left as they are
		}
		else if (status == CacheState.DOWNLOADING) {
			Intent intent = new Intent("com.mivorio.dev214032.app202681.FileDownloader.action.CANCEL");
			// setPackage makes this action-only intent explicit to this app, as startService
			// requires for service intents.
			intent.setPackage(getPackageName());
			intent.putExtra("com.mivorio.dev214032.app202681.extra.FROM_URI", fromUri);
			startService(intent);			
		}
	}
	
	/**
	 * Returns true whenever the item is in the cache, even if no file path is stored. It returns
	 * false for a null cache, an empty URI, unmounted storage or an unknown item. An existing file
	 * is handled by AsyncDeleteTask off the calling thread.
	 */
	public final boolean deleteItem(String fromUri) {
		if (cache == null)
			return false;
		if (fromUri == null || fromUri.length() <= 0)
			return false;
		if (!FileUtils.isExternalStorageMounted())
			return false;
		if (cache.isInCache(fromUri)) {
		
			String targetFile = cache.getFilePath(fromUri);
			if (targetFile != null && targetFile.length() > 0) {
				File file = new File(targetFile);
				if (file.exists()) {
					// This service, the URI and the path are passed to AsyncDeleteCallback. The
					// item is updated after the delete only by that callback.
					AsyncDeleteTask deleteTask = new AsyncDeleteTask(new AsyncDeleteCallback(this, fromUri, targetFile));
					deleteTask.execute(targetFile);
				}
				else {
					// The file is already gone, so the flag that a finished download sets to true
					// is cleared and the item returns to READY without starting a task.
					cache.setItemFlag(fromUri, false);
					cache.setStatus(fromUri, CacheState.READY);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Replaces a null or EMPTY cache with a fresh map and attaches the service listener. It then
	 * registers each of the three receivers, and the null checks keep a repeat call from
	 * registering one twice.
	 */
	@Override
	public void onCreate() {
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
        cache.setListener(new ServiceCacheListener(this));
    	
		if (downloaderReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev214032.app202681.FileDownloader.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev214032.app202681.FileDownloader.broadcast.DOWNLOADING");
	        filter.addAction("com.mivorio.dev214032.app202681.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev214032.app202681.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        downloaderReceiver = new FileDownloaderReceiver(this);
	        if (downloaderReceiver != null) {
	            registerLocalReceiver(downloaderReceiver, filter);
	        }
		}
		if (saverReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev214032.app202681.AudioCacheSaver.broadcast.SAVED");
	        filter.addAction("com.mivorio.dev214032.app202681.AudioCacheSaver.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev214032.app202681.AudioCacheSaver.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        saverReceiver = new AudioCacheSaverReceiver(this);
	        if (saverReceiver != null) {
	            registerLocalReceiver(saverReceiver, filter);
	            // The busy flags are reset only when a receiver is newly registered, so no earlier
	            // save or load is treated as still running.
	            saving = false;
	            savingFileName = "";
	        }
		}
		if (loaderReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev214032.app202681.AudioCacheLoader.broadcast.LOADED");
	        filter.addAction("com.mivorio.dev214032.app202681.AudioCacheLoader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev214032.app202681.AudioCacheLoader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        loaderReceiver = new AudioCacheLoaderReceiver(this);
	        if (loaderReceiver != null) {
	            registerLocalReceiver(loaderReceiver, filter);
	            loading = false;
	            loadingFileName = "";
	        }
		}
	}
	
	/**
	 * Unregisters the receivers before the final save, so this instance never hears that save's
	 * reply. Resetting savingFileName first keeps saveCache's same-name check from rejecting it.
	 * If no file was ever loaded, loadedFileName is empty and nothing is saved. cache is set to
	 * null only after saveCache has used it, because saveCache returns early on a null cache.
	 */
	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
        	unregisterReceiver(downloaderReceiver);
        	downloaderReceiver = null;
        }
		if (saverReceiver != null) {
        	unregisterReceiver(saverReceiver);
        	saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
		if (loaderReceiver != null) {
        	unregisterReceiver(loaderReceiver);
        	loaderReceiver = null;
        	loading = false;
            loadingFileName = "";
        }		
		saveCache(loadedFileName);			
		if (cache != null) {
			cache.setListener(null);
        }
		cache = null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again later.
		return(true);
	}

	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// On Android 13 and later the receivers are registered as not exported, so only broadcasts
		// from this app reach them. Earlier versions use the plain registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Maps FileDownloader broadcasts onto item states and rebroadcasts them under the AudioCache
	 * actions. Broadcasts for a URI the cache does not hold are dropped.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService audioCacheService) {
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
						// The flag is set to true before the status changes. It is the same flag
						// that deleteItem clears when the file has gone missing.
						service.cache.setItemFlag(fromUri, true);
						service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
						boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev214032.app202681.extra.AUTOPLAY", false);
						service.broadcastDownloaded(fromUri, path, autoPlay);
					}
				}
				else if ("com.mivorio.dev214032.app202681.FileDownloader.broadcast.CANCELLED".equals(action)) {
					String fromUri = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FROM_URI");				
					if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
						// A cancelled download only updates the item's status; no AudioCache
						// broadcast is sent.
						service.cache.setStatus(fromUri, CacheState.CANCELLED);
					}
				}
				else if ("com.mivorio.dev214032.app202681.FileDownloader.broadcast.ERROR".equals(action)) {
					String fromUri = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FROM_URI");	
					if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
						service.cache.setStatus(fromUri, CacheState.ERROR);
						String errorMessage = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.ERROR_MESSAGE");
			            // A non-empty message goes out through broadcastErrorFile; otherwise a
			            // bare error is sent.
			            if (errorMessage != null && errorMessage.length() > 0) {
			            	service.broadcastErrorFile(errorMessage);
			            }
						else
							service.broadcastError();
					}
				}
			}
	}

	/**
	 * Replies for any name other than savingFileName are ignored, so a late reply from an earlier
	 * save cannot end the current one. Saved, cancelled and error outcomes each end the save and
	 * then start any pending load, so a failed save does not block a file switch.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService audioCacheService) {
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

	/**
	 * On LOADED, the map in the intent replaces the service's cache entirely and its name becomes
	 * loadedFileName. Cancel and error only end the load, leaving the previous cache and
	 * loadedFileName unchanged.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService audioCacheService) {
			service = audioCacheService;
		}

		@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.mivorio.dev214032.app202681.AudioCacheLoader.broadcast.LOADED".equals(action)) {
					String fileName = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FILENAME");
					if (fileName != null && fileName.equals(service.loadingFileName)) {
						service.loadedFileName = fileName;
						service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev214032.app202681.extra.AUDIO_CACHE");
						if (fileName.equals(service.pendingFileName))
							service.pendingFileName = "";
						// The new map gets a CacheLoadListener, not the ServiceCacheListener that
						// onCreate attached to the earlier map.
						service.cache.setListener(new CacheLoadListener(this));
						service.broadcastLoaded(fileName);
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
}

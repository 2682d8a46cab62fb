package com.mivorio.dev214032.app202681;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio20295_PlaylistManager extends IntentService {
    // Status, allows us to tell what state on-going operations are in
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // PlaylistFile allowing us to interact with the locally cached playlist
    private volatile PlaylistFile cache;

    // Working with a playlist for expansion
    private volatile PlaylistExpander expander;

    // Keeping track so we know whether we've been cancelled
    private volatile boolean cancelled;

    // Constructor
    public Audio20295_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audio20295_PlaylistManager");
    }

    // Attempts to load a Playlist from disk.  The data may not be available or
    // may be out of date, so that needs handling.
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist result = null;

        // Create the PlaylistFile object so we can make it available within the
        // service
        cache = new PlaylistFile();
        if (cache != null) {
            try {
                // Taken before the read, so time spent reading is not counted in the file's age.
                long now = System.currentTimeMillis();
                cache.read(this, filename);

                // When the read is cancelled, or ends in TaskState.ERROR without throwing, the
                // result stays null and the status stays at whatever the caller set, normally
                // LOADING.
                if (!cache.isCancelled()) {
                    if (cache.state != TaskState.ERROR) {
                        // Example: with the default maxAge of 86400000 ms (24 hours), a file
                        // written 90000000 ms ago is STALE and yields null, while one written
                        // 3600000 ms ago is FRESH.
                        long age = now - cache.timestamp;

                        // Age of file is never going to be < 0, but there's no harm
                        // in checking anyway.  Specifying a maxAge <= 0 means we
                        // don't ever look at the file's age.
                        if (maxAgeMilliseconds <= 0L || !(age < 0L || age > maxAgeMilliseconds)) {
                            result = new Playlist(cache, this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                        else
                            setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException fnfx) {
                result = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException iox) {
                iox.printStackTrace();
                result = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    // Given a Playlist, saves it to disk
    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty filename, or a null playlist, skips straight to ERROR_SAVING. That error
        // broadcast then carries no filename when it is null.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Update the cached copy
            cache = new PlaylistFile(playlist);
            if (cache != null) {
                boolean saved = true;
                try {
                    PlaylistFile pf = cache;
                    if (pf != null) {
                        pf.state = TaskState.RUNNING;
                        DataOutputStream out = null;
                        try {
                            out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
                            pf.write(out);
                            pf.state = TaskState.DONE;
                        }
                        catch (IOException iox) {
                            // The state is marked ERROR here, then the exception is rethrown so
                            // that the outer catch does the logging and the status reporting.
                            saved = false;
                            pf.state = TaskState.ERROR;
                            throw iox;
                        }
                        finally {
                            // If flush or close throws, the outer catch also treats this as a
                            // failed save.
                            if (out != null) {
                                try {
                                    out.flush();
                                }
                                finally {
                                    out.close();
                                }
                            }
                        }
                    }
                }
                catch (IOException iox) {
                    saved = false;
                    iox.printStackTrace();
                }

                if (saved) {
                    setStatus(PlaylistStatus.SAVED);

                    Intent localIntent = new Intent();
                    localIntent.setAction("com.mivorio.dev214032.app202681.Audio20295.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(localIntent);

                    return;
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    // Sets the status of our processing and saves it to a share preferences file.
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError reads it. commit() writes synchronously,
        // so the static helpers see the new status as soon as this returns.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev214032.app202681.Audio20295.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    // Broadcasts an error.  Only passing in values that we think the callee may
    // be interested in handling apart from the requested operation.  Some operations
    // don't have a relevant filename, so it won't make sense for the callee to try
    // to deal with it.  Similarly, not all operations involve a playlist and so its
    // id might not be useful.
    //
    // Callers should be setStatus() somewhere prior to this.
    private void broadcastError(String filename, String id) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev214032.app202681.Audio20295.PlaylistManager.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            localIntent.putExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.FILENAME", filename);
        if (id != null)
            localIntent.putExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.PLAYLIST_ID", id);
        sendBroadcast(localIntent);
    }

    // static helper methods to query shared preferences for current status and allow
    // callers to determine whether specific operations are in progress
    static boolean isExpanding(ContextWrapper ctx) {
        return (getStatus(ctx) == PlaylistStatus.EXPANDING);
    }
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        // EXPANDING counts as loading because the expanded playlist is not available until it
        // finishes.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        // EXPANDING counts as saving because an expand may end in a save when SAVE_AFTER_EXPANDING
        // is set.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    // Static helper to get the current status from shared preferences
    private static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev214032.app202681.Audio20295.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel any pending or running load and expansion
        if (status != PlaylistStatus.SAVING && cache != null) {
            if (cache.state == TaskState.PENDING || cache.state == TaskState.RUNNING)
                cache.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev214032.app202681.Audio20295.PlaylistManager.action.LOAD".equals(action)) {
                // Running a load.  Save the status before we actually start it.
                setStatus(PlaylistStatus.LOADING);

                // We should be getting passed the filename and the longest
                // age of file we care to accept.  If the file's timestamp is
                // older, it's not usable, if it's newer it is.
                String filename = intent.getStringExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, which is 24 hours. Passing a value of 0 or less accepts
                // a file of any age.
                long maxAge = intent.getLongExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Any of the three cancellation markers turns the outcome into
                    // CANCELLED_LOADING, even when a playlist was read.
                    if (!cancelled && (cache == null || !cache.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            // We have some kind of playlist (could be stale). At this point all
                            // we can do is return the result.  Our caller should decide what to
                            // do next.
                            if (playlist != null) {
                                Intent localIntent = new Intent();
                                localIntent.setAction("com.mivorio.dev214032.app202681.Audio20295.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                localIntent.putExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.PLAYLIST", playlist);
                                localIntent.putExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(localIntent);
                            }
                        }
                        else {
                            // Send back a note saying we were not able to load the
                            // playlist, along with the reason.
                            Intent localIntent = new Intent();
                            localIntent.setAction("com.mivorio.dev214032.app202681.Audio20295.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // status holds the reason set by loadPlaylist, such as NOT_FOUND,
                            // STALE or ERROR_LOADING.
                            localIntent.putExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.STATUS", status.name());
                            localIntent.putExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(localIntent);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    // A missing or empty filename is reported without touching the disk.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.mivorio.dev214032.app202681.Audio20295.PlaylistManager.action.EXPAND".equals(action)) {
                // Share the status of our progress with our callers
                setStatus(PlaylistStatus.EXPANDING);

                // Running an expand. We've been sent a partial Playlist in an intent,
                // and must expand the playlist using the contents of a string array.
                // We also get passed guidance on whether to save the expanded result.
                Playlist partial = intent.getParcelableExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.PLAYLIST");
                if (partial != null) {
                    String id = partial.getId();

                    boolean save = false;
                    Resources resources = null;
                    // All four resource ids are needed. A missing extra leaves 0, which is passed
                    // straight to getStringArray, and it throws Resources.NotFoundException for an
                    // id that does not exist.
                    int filesId = intent.getIntExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.FILES_RES_ID", 0);
                    int namesId = intent.getIntExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsId = intent.getIntExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = intent.getIntExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.FILENAME");
                    // A null filename still reads the save flag. savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    if (!"".equals(filename))
                        save = intent.getBooleanExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist playlist = null;
                    // cancelled is never cleared in this instance, so once a CANCEL arrives, every
                    // later EXPAND handled by the same instance reports CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, partial.getId());
                    }
                    else if (partial != null) {
                        resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(partial.getId(), partial.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesId);
                                String[] names = resources.getStringArray(namesId);
                                String[] descriptions = resources.getStringArray(descriptionsId);
                                String[] trackTypes = resources.getStringArray(trackTypesId);

                                playlist = expander.setDescription(partial.getDescription())
                                .setImageUrl(partial.getImageUrl())
                                .setCreated(partial.getCreated())
                                .setFlags(partial.getFlags())
                                .addTracks(files, names, descriptions, trackTypes)
                                .build();
                            }
                        }
                    }

                    // A cancel that arrives during addTracks or build is caught here; resources is
                    // set only once the expand ran. Any playlist built anyway is dropped.
                    if (resources != null && expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    }
                    else if (playlist != null) {
                        // Good outcome.  Share how it worked out, track the new cache state
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction("com.mivorio.dev214032.app202681.Audio20295.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            localIntent.putExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.PLAYLIST", playlist);
                            localIntent.putExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(localIntent);
                        }

                        // Go save if we need to
                        if (save)
                            savePlaylist(playlist, filename);
                    }
                    else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev214032.app202681.Audio20295.PlaylistManager.action.SAVE".equals(action)) {
                // Running a save. We've been sent a playlist in an intent and should
                // save it to disk.  Note that this is not cancelable
                setStatus(PlaylistStatus.SAVING);
                // A missing PLAYLIST or FILENAME extra ends in ERROR_SAVING inside savePlaylist.
                savePlaylist((Playlist) intent.getParcelableExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.PLAYLIST"),
                        intent.getStringExtra("com.mivorio.dev214032.app202681.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.mivorio.dev214032.app202681.Audio20295.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    // Using this onStartCommand override to allow cancellation of any in-progress task
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // We can handle Intents with ACTION_CANCEL set: flag the cancellation,
        // cancel the running tasks and stop the service
        if (intent != null && "com.mivorio.dev214032.app202681.Audio20295.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // onStartCommand runs on the main thread, while onHandleIntent runs queued intents one
            // at a time on the worker thread, so a CANCEL is seen here at once and not after the
            // running task. This is why the shared fields are volatile.
            cancelled = true;
            if (cache != null)
                cache.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }

        // The CANCEL intent is still passed on and queued, so it reaches onHandleIntent later,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}

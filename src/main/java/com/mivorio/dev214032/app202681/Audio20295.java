/*
 * Plays a playlist and shows its controls; every change reaches the screen as a broadcast.
 * onCreate registers one receiver for playlist manager results, playback state and cache events,
 * asks the manager to load the saved playlist, then starts and binds the audio service and binds
 * the cache service. A playlist broadcast fills the list and seeds the service. A state broadcast
 * updates the controls. A cache broadcast redraws the rows or starts a finished autoplay download.
 * Track info passes through dialog 3 and then dialog 2, built from the trackInfo fields, which
 * outlive a rebuild through saved state. The static helpers give this file's listener and runnable
 * classes access to its private state.
 */
package com.mivorio.dev214032.app202681;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The audio player: the playlist from Audio20295_PlaylistManager, played by AudioService, with
 * remote files downloaded through AudioCacheService. Tap a track to play it; long-press it for
 * track info and its download.
 */
public class Audio20295 extends SherlockListActivity implements MetadataListener {
    /**
     * The private file the playlist manager loads from, and saves to after expanding.
     */
    static final String PLAYLIST_FILE = "Audio20295_playlist.dat";
    /**
     * Prefix of the manager's actions, such as "action.LOAD" and "action.EXPAND", and of its
     * broadcasts, such as "broadcast.PLAYLIST_LOADED".
     */
    private static final String PLAYLIST_MANAGER = "com.mivorio.dev214032.app202681.Audio20295.PlaylistManager.";
    private static final String PLAYLIST_EXTRA = "com.mivorio.dev214032.app202681.PlaylistManager.extra.";
    private static final String EXTRA = "com.mivorio.dev214032.app202681.extra.";
    /**
     * Prefix of the cache events; onCreate registers seven suffixes of it.
     */
    private static final String CACHE_BROADCAST = "com.mivorio.dev214032.app202681.AudioCache.broadcast.";

    /**
     * Static, so every instance shares it and it survives a rebuild of the screen. It is handed to
     * the service only when the service's playlist is first set.
     */
    static int playMode = AudioService.PLAY_ONE;

    /**
     * Null until a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast arrives. Row clicks and context
     * menus read it without a check.
     */
    Playlist playlist;
    AudioService audioService;
    boolean audioServiceBound;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    /**
     * The track info task that is loading, kept while dialog 3 shows. clearTrackInfoTask sets it
     * back to null.
     */
    AsyncTask trackInfoTask;

    SeekBar seekBar;
    View blinkView;
    /**
     * Whether the blink step last hid the position. updateControls makes the position visible and
     * resets this once playback is not paused.
     */
    boolean blinkHidden;
    Runnable progressUpdater = new ProgressUpdateRunnable(this);
    private final BlinkRunnable blinkRunnable = new BlinkRunnable(this);
    /**
     * Re-posts itself every 500 ms only while the service reports paused. After a resume or stop,
     * the next run does nothing, and the chain ends.
     */
    private final Runnable blinker = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && audioService.isPaused()) {
                blinkRunnable.run();
                blinkView.postDelayed(this, 500);
            }
        }
    };
    private TextView positionText;
    private TextView nowPlaying;
    private TextView playPause;

    /**
     * Restored in onCreate and saved in onSaveInstanceState, so an open dialog 2 comes back with
     * the same text. The strings start empty, so the dialog text never contains null.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle = "";
    String trackInfoArtist = "";
    String trackInfoAlbum = "";
    String trackInfoYear = "";
    String trackInfoStatus = "";
    String trackInfoDescription = "";
    private ScrollView trackInfoScroll;

    private final AudioServiceConnection audioConnection = new AudioServiceConnection(this);
    private final CacheServiceConnection cacheConnection = new CacheServiceConnection(this);
    private CacheRefreshTask refreshTask;
    private IcyMetadataTask icyTask;

    /**
     * A receiver registered without a handler runs on the main thread, so onBroadcast can touch
     * views directly.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcast(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio20295);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        positionText = (TextView) findViewById(R.id.position);
        // The position text is also the view that blinks while playback is paused.
        blinkView = positionText;
        nowPlaying = (TextView) findViewById(R.id.now_playing);
        playPause = (TextView) findViewById(R.id.play_pause);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioService != null) {
                    audioService.stop();
                }
            }
        });
        // The adapter is filled later, by setPlaylist, when a playlist broadcast arrives.
        setListAdapter(new PlaylistAdapter(this));
        // A long press on a row opens the track menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

        // The array is read back by index, in the order onSaveInstanceState writes it: title,
        // artist, album, year, status, description.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("showingTrackInfo");
            trackInfoScrollY = savedInstanceState.getInt("trackInfoScrollY");
            String[] info = savedInstanceState.getStringArray("trackInfo");
            trackInfoTitle = info[0];
            trackInfoArtist = info[1];
            trackInfoAlbum = info[2];
            trackInfoYear = info[3];
            trackInfoStatus = info[4];
            trackInfoDescription = info[5];
        }

        // One filter covers the service's state, the manager's three results and the seven cache
        // events.
        IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE);
        for (String action : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED" }) {
            filter.addAction(PLAYLIST_MANAGER + "broadcast." + action);
        }
        for (String action : new String[] { "DOWNLOADED", "ALREADY_IN_CACHE", "DOWNLOADING", "STATUS_CHANGE", "DELETED", "LOADED", "ERROR" }) {
            filter.addAction(CACHE_BROADCAST + action);
        }
        // An intent's categories must all be in the filter, so this lets broadcasts that carry the
        // default category match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // From Android 13 on, the receiver is registered as not exported, so broadcasts from other
        // apps don't reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // The receiver is registered before this request, so the manager's LOADED or NOT_LOADED
        // reply can't be missed.
        startService(new Intent(this, Audio20295_PlaylistManager.class).setAction(PLAYLIST_MANAGER + "action.LOAD").putExtra(PLAYLIST_EXTRA + "FILENAME", PLAYLIST_FILE));
        // Started as well as bound, so playback goes on while this screen is rebuilt.
        startService(new Intent(this, AudioService.class));
        // Binding is asynchronous, so audioService and cacheService are still null at first; most
        // uses in this class check for that.
        bindService(new Intent(this, AudioService.class), audioConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    /**
     * Track info that showed before the screen was rebuilt shows again, at the same place.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (showingTrackInfo) {
            showDialog(2);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver goes first, so no broadcast arrives while the bindings are dropped. The
        // queued progress update and any metadata task are stopped so they don't act on the
        // finished screen.
        unregisterReceiver(receiver);
        unbindService(audioConnection);
        unbindService(cacheConnection);
        seekBar.removeCallbacks(progressUpdater);
        if (icyTask != null) {
            icyTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showingTrackInfo", showingTrackInfo);
        // The scroll position counts only while dialog 2 is open; otherwise 0 is saved, and the
        // dialog reopens at its top.
        outState.putInt("trackInfoScrollY", showingTrackInfo && trackInfoScroll != null ? trackInfoScroll.getScrollY() : 0);
        outState.putStringArray("trackInfo", new String[] { trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoStatus, trackInfoDescription });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarHelper.inflateCommonMenu(getSupportMenuInflater(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The common menu gets the first try; its false return for other ids passes them to the
        // base class.
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    private void onBroadcast(Intent intent) {
        String action = intent.getAction();
        // No saved playlist yet: the manager is asked to build the tracks from the section's
        // resource arrays and to save the result to PLAYLIST_FILE.
        if ((PLAYLIST_MANAGER + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
            Intent expand = new Intent(this, Audio20295_PlaylistManager.class).setAction(PLAYLIST_MANAGER + "action.EXPAND");
            // A new playlist with this section's name and title, the current time and an empty
            // track list.
            expand.putExtra(PLAYLIST_EXTRA + "PLAYLIST", new Playlist("Audio20295", getString(R.string.Audio20295_title), "", "", System.currentTimeMillis(), 0, new ArrayList<AudioItem>()));
            expand.putExtra(PLAYLIST_EXTRA + "FILES_RES_ID", R.array.Audio20295_files);
            expand.putExtra(PLAYLIST_EXTRA + "TITLES_RES_ID", R.array.Audio20295_titles);
            expand.putExtra(PLAYLIST_EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio20295_descriptions);
            expand.putExtra(PLAYLIST_EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio20295_track_types);
            expand.putExtra(PLAYLIST_EXTRA + "FILENAME", PLAYLIST_FILE);
            expand.putExtra(PLAYLIST_EXTRA + "SAVE_AFTER_EXPANDING", true);
            startService(expand);
        } else if ((PLAYLIST_MANAGER + "broadcast.PLAYLIST_LOADED").equals(action) || (PLAYLIST_MANAGER + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
            playlist = intent.getParcelableExtra(PLAYLIST_EXTRA + "PLAYLIST");
            ((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
            // The service takes this playlist only when it has none or an empty one. A service
            // that kept playing through a rebuild of the screen therefore keeps its own list.
            if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().size() == 0)) {
                audioService.setPlaylist(playlist);
                audioService.preparePlaylist();
                audioService.setPlayMode(getPlayMode());
            }
            refreshList();
        } else if (AudioService.BROADCAST_STATE.equals(action)) {
            updateControls();
            refreshList();
        } else {
            // Autoplay comes from a tap on a downloadable row. The track is found again by its
            // URI; a URI not in the playlist gives -1, which play ignores.
            if (((CACHE_BROADCAST + "DOWNLOADED").equals(action) || (CACHE_BROADCAST + "ALREADY_IN_CACHE").equals(action))
                    && intent.getBooleanExtra(EXTRA + "AUTOPLAY", false)) {
                play(indexOf(intent.getStringExtra(EXTRA + "FROM_URI")), intent.getStringExtra(EXTRA + "TO_PATH"));
            }
            ((PlaylistAdapter) getListAdapter()).notifyDataSetChanged();
            // Only a newly loaded cache is checked again: the refresh would queue a download just
            // handed off a second time.
            if ((CACHE_BROADCAST + "LOADED").equals(action)) {
                refreshList();
            }
        }
    }

    private int indexOf(String key) {
        // A linear search by key; a null playlist or no match gives -1.
        for (int i = 0; playlist != null && i < playlist.size(); i++) {
            if (playlist.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks the cache against the playlist, storage and playback in the background.
     */
    final void refreshList() {
        // A pending refresh is cancelled without interrupting it. A new task is made every time
        // because an AsyncTask can run only once.
        if (refreshTask != null) {
            refreshTask.cancel(false);
        }
        refreshTask = new CacheRefreshTask();
        // The owner is set before execute, so the task has it when it starts.
        refreshTask.owner = this;
        refreshTask.execute();
    }

    final void onAudioServiceConnected() {
        updateControls();
    }

    final boolean isSeekable() {
        // Streams can't be sought, and nothing can be sought without a service.
        return audioService != null && !audioService.isStreaming();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        AudioItem item = playlist.get(position);
        if (item.isCacheable()) {
            // Plays from its file once the cache has it: DOWNLOADED or ALREADY_IN_CACHE, with autoplay.
            if (cacheService != null) {
                cacheService.downloadFile(item.getKey(), false, true);
            }
        } else {
            // Assets and streams play at once, with no cached file path.
            play(position, null);
        }
    }

    private void play(int position, String filePath) {
        // With no service yet, or a track that wasn't found (-1), nothing happens.
        if (audioService == null || position < 0) {
            return;
        }
        audioService.play(position, filePath);
        // The track's title shows first; for a stream, onMetadata may replace it later.
        nowPlaying.setText(playlist.get(position).getTitle());
        // Only one metadata task runs at a time. The old one is cancelled even when the new track
        // is not a stream.
        if (icyTask != null) {
            icyTask.cancel(true);
        }
        if (audioService.isStreaming()) {
            icyTask = new IcyMetadataTask(this, 10000);
            icyTask.execute(new String[] { playlist.get(position).getKey() });
        }
    }

    /**
     * The stream's station and the title it plays now; with neither, the track's title stays.
     */
    @Override
    public void onMetadata(String title, String name) {
        // For example, station "Radio" with title "Song" shows "Radio: Song". With no station, the
        // title shows alone.
        if (title.length() > 0 || name.length() > 0) {
            nowPlaying.setText(name.length() > 0 ? name + ": " + title : title);
        }
    }

    private void togglePlayback() {
        if (audioService == null) {
            return;
        }
        if (audioService.isPlaying()) {
            audioService.pause();
        } else if (audioService.isPaused()) {
            audioService.resume();
        } else if (playlist != null && playlist.size() > 0) {
            // Neither playing nor paused: the current track starts as if tapped. A negative index
            // such as -1 becomes 0, the first track.
            onListItemClick(getListView(), null, Math.max(audioService.getCurrentIndex(), 0), 0);
        }
    }

    /**
     * Sets the controls from the playback state and keeps the position current while playing.
     */
    private void updateControls() {
        if (audioService == null) {
            return;
        }
        playPause.setText(audioService.isPlaying() ? R.string.pause : R.string.play);
        // The seek bar spans the whole track and is enabled only when seeking can work.
        seekBar.setMax(audioService.getDuration());
        seekBar.setEnabled(isSeekable());
        // Removing the update before posting it keeps at most one progress update queued, however
        // many state broadcasts arrive.
        seekBar.removeCallbacks(progressUpdater);
        seekBar.post(progressUpdater);
        if (audioService.isPaused()) {
            startBlinking(this);
        } else {
            // Not paused: the blink chain stops, and the position stays shown.
            blinkView.removeCallbacks(blinker);
            blinkView.setVisibility(View.VISIBLE);
            blinkHidden = false;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.audio_track_menu, menu);
        // The row comes from the long-pressed position. The download items show only for remote
        // files that can be downloaded.
        AudioItem item = playlist.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        menu.setGroupVisible(R.id.download_group, item.isCacheable());
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        AudioItem item = playlist.get(((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position);
        switch (menuItem.getItemId()) {
            case R.id.track_info:
                showTrackInfo(item);
                return true;
            case R.id.download:
                // A tap on the row passes true as the last argument; this download passes false,
                // so the track isn't played when the download is done.
                cacheService.downloadFile(item.getKey(), false, false);
                return true;
            case R.id.cancel_download:
                cacheService.cancelDownload(item.getKey());
                return true;
            case R.id.delete_download:
                cacheService.deleteItem(item.getKey());
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    /**
     * Dialog 3 while the track's tags or its stream's status are read, then dialog 2.
     */
    final void showTrackInfo(AudioItem item) {
        showDialog(3);
        // Assets have their tags read through the asset's file descriptor. Streams go to
        // TrackInfoReader with their URL. Remote files only get a toast.
        if (item.getLocation().isLocal()) {
            try {
                AssetFileDescriptor asset = getAssets().openFd(item.getKey());
                trackInfoTask = new MetadataTask(new MetadataCallback(this, item)).execute(new AssetFileDescriptor[] { asset });
            } catch (IOException e) {
                // The error is posted, so it runs after showDialog(3) has returned.
                getListView().post(new TrackInfoErrorRunnable(this, item));
            }
        } else if (item.getLocation() == AudioItem.Location.STREAM) {
            trackInfoTask = new TrackInfoReader(new TrackInfoStatusListener(this, item)).execute(item.getKey());
        } else {
            getListView().post(new UnableToGetInfoToast(this));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity keeps the dialog it builds for each id, so this runs once per id until
        // removeDialog is called. The text of dialog 2 therefore stays fixed until
        // removeTrackInfoDialog.
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setCancelable(true);
            progress.setOnCancelListener(new CancelTaskDialogListener(this));
            return progress;
        }
        if (id == 2) {
            // Text order: the title; then Artist, Album and Year lines, each only when set; the
            // status as its own paragraph, only when set; and always the description after a blank
            // line.
            View view = getLayoutInflater().inflate(R.layout.track_info, null);
            ((TextView) view.findViewById(R.id.track_info_text)).setText(trackInfoTitle
                    + text(R.string.artist, trackInfoArtist) + text(R.string.album, trackInfoAlbum) + text(R.string.year, trackInfoYear)
                    + (trackInfoStatus.length() > 0 ? "\n\n" + trackInfoStatus : "") + "\n\n" + trackInfoDescription);
            trackInfoScroll = (ScrollView) view.findViewById(R.id.track_info_scroll);
            // Posted, so the scroll step runs once the view has been laid out.
            trackInfoScroll.post(new ScrollRunnable(this, trackInfoScroll));
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info).setView(view)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener(this)).create();
            // Back and OK each have a listener, since either one ends the dialog.
            dialog.setOnCancelListener(new DialogCancelListener(this));
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    private String text(int label, String value) {
        // For example, a label reading Year with value 1999 gives a new line "Year: 1999". A null
        // or empty value gives "", so the line is left out.
        return value != null && value.length() > 0 ? "\n" + getString(label) + ": " + value : "";
    }

    /** A position in milliseconds as m:ss. */
    static String formatPosition(int position) {
        // For example, 75500 ms gives 75 s, shown as 1:15, and 65000 gives 1:05, because seconds
        // under 10 are padded. Minutes don't roll over into hours, so 3700000 gives 61:40.
        int seconds = position / 1000;
        return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
    }

    /** Whether the cached file of the track still exists. */
    static boolean cachedFileExists(Audio20295 owner, String key) {
        // Needs a bound cache service. The path comes from the cache map and is checked against
        // storage itself.
        return new File(owner.cacheService.getFilePath(key)).exists();
    }

    /** The track info task is over. */
    static void clearTrackInfoTask(Audio20295 owner) {
        owner.trackInfoTask = null;
    }

    static int getPlayMode() {
        return playMode;
    }

    /** New track info opens at its top. */
    static void resetTrackInfoScroll(Audio20295 owner) {
        owner.trackInfoScrollY = 0;
    }

    /** Dialog 2 is built anew for the next track info. */
    static void removeTrackInfoDialog(Audio20295 owner) {
        owner.removeDialog(2);
    }

    static void setPositionText(Audio20295 owner, String text) {
        owner.positionText.setText(text);
    }

    /** Paused: the position blinks. */
    static void startBlinking(Audio20295 owner) {
        // Removing first keeps a single blink chain, however often this is called.
        owner.blinkView.removeCallbacks(owner.blinker);
        owner.blinkView.postDelayed(owner.blinker, 500);
    }

    /** The service is reconciled: show its state and check the list against it. */
    static void showServiceState(Audio20295 owner) {
        owner.updateControls();
        owner.refreshList();
    }

    static void clearCacheService(Audio20295 owner) {
        owner.cacheService = null;
    }
}

/*
 * Runs on the IntentService's worker thread, one intent at a time, so the file is read off the UI
 * thread. The map travels in the reply as a parcel, built by AudioCacheMap's parcel code.
 */
package com.mivorio.dev214032.app202681;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the audio cache map from the app's private file named in the intent and replies with
 * LOADED and the map, or ERROR when it can't be read. A file that does not exist yet loads as an
 * empty map.
 */
public class AudioCacheLoader extends IntentService {
    public static final String BROADCAST_LOADED = "com.mivorio.dev214032.app202681.AudioCacheLoader.broadcast.LOADED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev214032.app202681.AudioCacheLoader.broadcast.ERROR";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FILENAME");
        // read puts entries straight into this map, so after a failure partway through, the ERROR
        // reply still carries the entries read so far.
        AudioCacheMap map = new AudioCacheMap();
        Intent reply = new Intent(BROADCAST_LOADED);
        try {
            DataInputStream in = new DataInputStream(openFileInput(fileName));
            try {
                map.read(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            reply.setAction(BROADCAST_ERROR);
        }
        // A receiver's filter must list the default category to match this reply.
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name goes back, so a receiver can tell which file the reply is about.
        reply.putExtra("com.mivorio.dev214032.app202681.extra.FILENAME", fileName);
        reply.putExtra("com.mivorio.dev214032.app202681.extra.AUDIO_CACHE", map);
        sendBroadcast(reply);
    }
}

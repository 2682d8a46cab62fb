/*
 * Runs on the IntentService's worker thread, one intent at a time, so the map is written off the
 * UI thread. The map comes in as a parcel; the reply carries only the file name, which tells a
 * receiver which save finished.
 */
package com.mivorio.dev214032.app202681;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache map to the app's private file named in the intent and replies with
 * SAVED, or ERROR when it can't be written.
 */
public class AudioCacheSaver extends IntentService {
    public static final String BROADCAST_SAVED = "com.mivorio.dev214032.app202681.AudioCacheSaver.broadcast.SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev214032.app202681.AudioCacheSaver.broadcast.ERROR";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev214032.app202681.extra.FILENAME");
        // Built by AudioCacheMap.CREATOR, so it has the sender's items but no listener.
        AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev214032.app202681.extra.AUDIO_CACHE");
        String reply = BROADCAST_SAVED;
        try {
            // MODE_PRIVATE replaces any earlier file, so the whole map is written each time.
            DataOutputStream out = new DataOutputStream(openFileOutput(fileName, MODE_PRIVATE));
            try {
                map.write(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            reply = BROADCAST_ERROR;
        }
        Intent replyIntent = new Intent(reply);
        // A receiver's filter must list the default category to match this reply.
        replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
        replyIntent.putExtra("com.mivorio.dev214032.app202681.extra.FILENAME", fileName);
        sendBroadcast(replyIntent);
    }
}

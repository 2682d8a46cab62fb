/*
 * Runs the delete on a background thread, with the path as the first argument, and calls back on
 * the UI thread only when the file is gone.
 */
package com.mivorio.dev214032.app202681;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the UI thread, then tells its callback once the file is gone.
 */
final class AsyncDeleteTask extends AsyncTask<String, Void, Boolean> {
    final AsyncDeleteCallback callback;

    AsyncDeleteTask(AsyncDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(String... paths) {
        File file = new File(paths[0]);
        // A file that was already missing also counts as gone, so its entry still gets reset.
        return file.delete() || !file.exists();
    }

    @Override
    protected final void onPostExecute(Boolean gone) {
        if (gone) {
            callback.onFileDeleted();
        }
    }
}

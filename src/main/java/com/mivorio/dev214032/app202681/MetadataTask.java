/*
 * Reads tags from an asset file descriptor on a background thread and delivers them to a listener
 * on the main thread. doInBackground casts its parameters to an AssetFileDescriptor array and
 * passes them to extractMetadata. extractMetadata returns either the built MetadataInfo or
 * MetadataInfo.empty(). onPostExecute forwards the result unless the task was cancelled.
 */
package com.mivorio.dev214032.app202681;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MetadataTask extends AsyncTask implements ResultListener {

    private MetadataInfoListener listener;


    public MetadataTask(MetadataInfoListener listener) {
        this.listener = listener;
    }

    private static MetadataInfo extractMetadata(AssetFileDescriptor... params) {
        MediaMetadataRetriever metadata = new MediaMetadataRetriever();
        // Only the first descriptor is used. A null first element, or a caught exception while
        // reading, yields MetadataInfo.empty(). An empty array throws
        // ArrayIndexOutOfBoundsException.
        if (params[0] != null) {
            try {
                AssetFileDescriptor assetFileDescriptor = params[0];
                FileDescriptor fileDescriptor = assetFileDescriptor.getFileDescriptor();
                long offset = assetFileDescriptor.getStartOffset();
                long length = assetFileDescriptor.getLength();
                // Offset and length restrict reading to the asset's region, since the descriptor
                // can cover a larger file.
                metadata.setDataSource(fileDescriptor, offset, length);

                MetadataInfoBuilder builder = new MetadataInfoBuilder();
                builder = builder.setTitle(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));

                // fall back to the album artist when no artist is set
                String artist = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (artist == null) {
                    artist = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }
                builder = builder.setArtist(artist);
                builder = builder.setAlbum(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                builder = builder.setYear(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
                // Tags missing from the file come back as null from extractMetadata and reach the
                // builder as null.
                builder = builder.setDuration(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                builder = builder.setGenre(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));

                return builder.build();
            } catch (IllegalArgumentException e) {
                // Either caught exception prints its stack trace and falls through to the empty
                // result.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Release runs on success and failure alike and frees the retriever's native
                    // resources.
                    metadata.release();
                } catch (IOException e) {
                }
            }
        }

        return MetadataInfo.empty();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return extractMetadata((AssetFileDescriptor[]) params);
    }

    @Override
    protected final void onCancelled() {
        // With the listener cleared, a result arriving after cancellation reaches no one.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MetadataInfo metadata = (MetadataInfo) result;
        if (!isCancelled() && listener != null) {
            listener.onMetadataReceived(metadata);
        }
    }
}

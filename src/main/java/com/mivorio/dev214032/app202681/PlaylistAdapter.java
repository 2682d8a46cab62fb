/*
 * A list adapter over the current Playlist. It shows no rows until setPlaylist supplies one, and
 * then redraws the rows. Each row's state text comes from the owner's cache service while that
 * service is bound.
 */
package com.mivorio.dev214032.app202681;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The player's list: each track's title, description and, from the cache service, its state.
 */
public final class PlaylistAdapter extends BaseAdapter {
    final Audio20295 owner;
    private Playlist playlist;

    PlaylistAdapter(Audio20295 owner) {
        this.owner = owner;
    }

    public final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return playlist.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions double as ids, so an id names the same track only while the playlist stays the
        // same.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and all three texts are set again, so no text from
        // its previous track remains.
        View view = convertView != null ? convertView : LayoutInflater.from(owner).inflate(R.layout.playlist_item, parent, false);
        AudioItem item = playlist.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.description)).setText(item.getDescription());
        // Without a bound cache service the state is NONE. NONE skips the isInCache call below,
        // which would otherwise use a null service, and leaves the text blank. Other states show
        // their enum name, such as PLAYING.
        CacheState state = owner.cacheService != null ? owner.cacheService.getStatus(item.getKey()) : CacheState.NONE;
        // A downloaded track whose file is gone no longer reads DOWNLOADED.
        boolean gone = state == CacheState.DOWNLOADED && !owner.cacheService.isInCache(item.getKey());
        ((TextView) view.findViewById(R.id.state)).setText(state != CacheState.NONE && !gone ? state.name() : "");
        return view;
    }
}

/*
 * Supplies thumbnail cells for a grid of gallery photos, taking file names from a string array
 * resource. getView inflates a cell or reuses one, and ImageLoader either returns the image at
 * once or is handed a ThumbnailCallback. The image view's tag holds the file name while the image
 * has not arrived and is cleared when it came at once.
 */
package com.mivorio.dev214032.app202681;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class IndexGridAdapter
    extends BaseAdapter
{
    final Gallery12478_Index index;

    private Context context;
    private final LayoutInflater inflater;

    private ImageLoader imageLoader = null;

    String fileNames[];
    int filesArrayId;
    Resources resources;

    public IndexGridAdapter(Gallery12478_Index index, Context context)
    {
        super();
        this.index = index;
        filesArrayId = R.array.Gallery12478_photo_index_files;
        resources = index.getResources();
        fileNames = resources.getStringArray(filesArrayId);
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.create(context);
    }

    @Override
    public final int getCount()
    {
        return fileNames.length;
    }

    @Override
    public final Object getItem(int position)
    {
        // No item objects are exposed; the grid works by position only.
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        if (position >= 0)
        {
            View view;
            // A new cell gets a ViewHolder whose thumbnail is sized square by index.thumbnailSize;
            // a recycled cell reuses the holder stored in its tag.
            if (convertView == null)
            {
                view = inflater != null ? inflater.inflate(R.layout.index_grid_entry, parent, false) : null;
                if (view != null)
                {
                    ViewHolder holder = new ViewHolder();
                    holder.thumbnail  = (ImageView) view.findViewById(R.id.thumbnail);
                    holder.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(index.thumbnailSize, index.thumbnailSize));
                    view.setTag(holder);
                }
            }
            else
            {
                view = convertView;
            }

            if (view != null)
            {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder != null && holder.thumbnail != null)
                {
                    // The image key is the gallery folder joined with the file name; position must
                    // be below fileNames.length or the lookup throws.
                    String fileName = "Gallery12478/gallery_202681_214032_12478/"+fileNames[position];
                    ThumbnailCallback callback = new ThumbnailCallback(holder.thumbnail, fileName);
                    holder.thumbnail.setTag(fileName);
                    // Cleared first, so a recycled row shows no earlier image while this one loads.
                    holder.thumbnail.setImageDrawable(null);
                    BitmapDrawable drawable = imageLoader.getDrawable(fileName, callback);
                    // A non-null drawable means the image was ready at once, so it is shown and
                    // the pending tag is cleared; otherwise the cell stays blank and the callback
                    // is left with the load.
                    if (drawable != null)
                    {
                        holder.thumbnail.setImageDrawable(drawable);
                        holder.thumbnail.setTag(null);
                    }
                }
            }

            return view;
        }
        else
        {
            // Negative positions get no view.
            return null;
        }
    }
}

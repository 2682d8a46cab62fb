/*
 * Caches a grid cell's thumbnail view in the cell's tag.
 */
package com.mivorio.dev214032.app202681;

import android.widget.ImageView;

final class ViewHolder
{
    ImageView thumbnail;

    ViewHolder()
    {
        thumbnail = null;
    }
}

/*
 * When a grid item is clicked, opens the gallery activity at the tapped position.
 */
package com.mivorio.dev214032.app202681;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class IndexItemClickListener implements AdapterView.OnItemClickListener
{
    final Gallery12478_Index index;

    IndexItemClickListener(Gallery12478_Index index)
    {
        this.index = index;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Class startedActivity;
        try
        {
            // The class is looked up by name at run time; if it cannot be found, the click is
            // ignored.
            startedActivity = Class.forName("com.mivorio.dev214032.app202681.Gallery12478");
        }
        catch (ClassNotFoundException e)
        {
            return;
        }
        Intent intent = new Intent(index, startedActivity);
        // CLEAR_TOP closes any activities above an existing gallery instance in the task; the
        // position goes in the "index_position" extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index_position", position);
        index.startActivity(intent);
    }

}

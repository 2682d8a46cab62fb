/*
 * Gives every section the same action bar settings and common menu through static methods, so
 * screens hold no state of their own for it. A screen inflates the common menu when its options
 * menu is built and passes each selected item to handleMenuItem. That method starts the chosen
 * section's activity by turning the item id into a class name.
 */
package com.mivorio.dev214032.app202681;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar's style and the menu common to every section of the app.
 */
public final class ActionBarHelper {

    public static int getActionBarStyle(Context context) {
        return context.getResources().getInteger(R.integer.action_bar_style);
    }

    public static void setHomeButtonEnabled(ActionBar actionBar, boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    public static void applyStyle(ActionBar actionBar, int style) {
        // setDisplayOptions replaces all display options with these bits, so any option not set in
        // style is turned off.
        actionBar.setDisplayOptions(style);
    }

    public static void updateStyle(ActionBar actionBar, int style) {
        // A null action bar is ignored here, while applyStyle needs a real one.
        if (actionBar != null) {
            applyStyle(actionBar, style);
        }
    }

    public static void inflateCommonMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_menu, menu);
    }

    /**
     * Starts the section of a common menu item. Sections are found by class name, so an item whose
     * class is missing does nothing.
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        String section;
        // Each known item maps to the simple name of a section class in this package. Any other id
        // returns false, so the caller's own handling runs, as Audio20295 does with its super
        // call.
        switch (item.getItemId()) {
            case R.id.menu_Custompage67951:
                section = "Custompage67951";
                break;
            case R.id.menu_Custompage67953:
                section = "Custompage67953";
                break;
            case R.id.menu_Custompage70012:
                section = "Custompage70012";
                break;
            case R.id.menu_Gallery12478_Index:
                section = "Gallery12478_Index";
                break;
            case R.id.menu_Audio20295:
                section = "Audio20295";
                break;
            default:
                return false;
        }
        try {
            // For example, Audio20295 loads com.mivorio.dev214032.app202681.Audio20295. A known
            // item still returns true when its class can't be loaded.
            activity.startActivity(new Intent(activity, Class.forName("com.mivorio.dev214032.app202681." + section)));
        } catch (ClassNotFoundException e) {
        }
        return true;
    }
}

/*
 * Backs a photo pager with one PhotoViewerFragment per entry in the photo files array, built from
 * parallel arrays of files, titles and captions. Weak references keyed by position let the gallery
 * reach a live fragment without keeping it alive. instantiateItem records these references and
 * destroyItem clears them.
 */
package com.mivorio.dev214032.app202681;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class PhotoPagerAdapter
    extends FragmentStatePagerAdapter
{
    final Gallery12478 gallery;

    /**
     * Weak references, so a fragment the manager has dropped can be collected; getCachedFragment
     * then returns null.
     */
    private Map<Integer, WeakReference<PhotoViewerFragment>> fragmentRefs = new HashMap();

    public PhotoPagerAdapter(Gallery12478 gallery, FragmentManager fragmentManager)
    {
        super(fragmentManager);
        this.gallery = gallery;
    }

    public final Fragment getCachedFragment(int position)
    {
        WeakReference<PhotoViewerFragment> ref = fragmentRefs.get(position);
        return ref != null ? ref.get() : null;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);

        WeakReference<PhotoViewerFragment> ref = fragmentRefs.get(position);
        if (ref != null)
        {
            // The reference is cleared but stays in the map, so lookups for a destroyed position
            // return null.
            ref.clear();
        }
    }

    @Override
    public final int getCount()
    {
        // The count re-reads the array resource on each call.
        return gallery.getResources().getStringArray(R.array.Gallery12478_photo_files).length;
    }

    @Override
    public final Fragment getItem(int i)
    {
        Fragment fragment = null;
        Resources resources = gallery.getResources();
        if (resources != null)
        {
            // The three arrays are indexed together, so titles and captions need at least as many
            // entries as files. Each fragment also takes the gallery's visible and displayOption
            // values at the moment it is built.
            String[] photoFiles = resources.getStringArray(R.array.Gallery12478_photo_files);
            String[] photoTitles = resources.getStringArray(R.array.Gallery12478_photo_titles);
            String[] photoCaptions = resources.getStringArray(R.array.Gallery12478_photo_captions);
            if (photoFiles != null && photoTitles != null && photoCaptions != null)
            {
                String photoPath = "Gallery12478/gallery_202681_214032_12478/"+photoFiles[i];

                fragment = PhotoViewerFragment.newInstance(photoPath, photoTitles[i], photoCaptions[i],
                        gallery.visible, gallery.displayOption);
            }
        }

        return fragment;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
        Object object = super.instantiateItem(container, position);

        if (object != null)
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment) object;

            // A fragment created or restored at a position replaces that position's old reference.
            WeakReference<PhotoViewerFragment> oldRef = fragmentRefs.get(position);
            if (oldRef != null)
            {
                oldRef.clear();
            }
            fragmentRefs.put(position, new WeakReference(fragment));
        }

        return object;
    }
}

// Stand-in for Matisse (zhihu) written for this project: the request options this app sets,
// ending in the system picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Options for one pick. {@link #forResult(int)} opens the system picker (ACTION_GET_CONTENT,
 * openable, limited to the chosen MIME types, several items allowed when maxSelectable > 1;
 * ACTION_PICK on the gallery when no document picker exists); the
 * result arrives in the caller's onActivityResult and is read with
 * {@link Matisse#obtainResult(Intent)} / {@link Matisse#obtainPathResult(Intent)}.
 * spanCount, countable, showSingleMediaType and the image engine only shape Matisse's own grid,
 * which the system picker replaces.
 */
public final class SelectionCreator {

    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private final List<Filter> filters = new ArrayList<>();
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator addFilter(Filter filter) {
        // A null filter is skipped here, while Matisse throws IllegalArgumentException for it.
        if (filter != null) {
            filters.add(filter);
        }
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator spanCount(int spanCount) {
        return this;
    }

    /** How many items may be picked; above 1 the picker allows several. */
    public SelectionCreator maxSelectable(int maxSelectable) {
        // Values below 1 become 1 here, while Matisse throws IllegalArgumentException for them.
        this.maxSelectable = Math.max(1, maxSelectable);
        return this;
    }

    public SelectionCreator imageEngine(GlideEngine imageEngine) {
        return this;
    }

    /** Opens the system picker for a result with this request code. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            types[i++] = type.toString();
        }
        intent.setType(types.length == 1 ? types[0] : "image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        intent.putExtra(Matisse.EXTRA_MAX_SELECTABLE, maxSelectable);

        Activity activity = matisse.getActivity();
        if (activity == null) {
            return;
        }
        try {
            start(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No document picker: fall back to the gallery.
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, intent.getType());
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
            pick.putExtra(Matisse.EXTRA_MAX_SELECTABLE, maxSelectable);
            try {
                start(pick, requestCode);
            } catch (ActivityNotFoundException again) {
                Log.w("Matisse", "no image picker on this device", again);
            }
        }
    }

    private void start(Intent intent, int requestCode) {
        Fragment fragment = matisse.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            matisse.getActivity().startActivityForResult(intent, requestCode);
        }
    }
}

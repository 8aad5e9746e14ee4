// Stand-in for Matisse (zhihu) written for this project: only the members this app calls, using
// the system picker instead of Matisse's own screens.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.internal.utils.PathUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Entry point: {@code Matisse.from(activity).choose(types)...forResult(code)} opens the system
 * image picker; in onActivityResult, {@link #obtainResult(Intent)} gives the picked uris and
 * {@link #obtainPathResult(Intent)} their file paths.
 *
 * <p>A result intent is read from, in order: the extras {@link #EXTRA_RESULT_SELECTION} (uris)
 * and {@link #EXTRA_RESULT_SELECTION_PATH} (paths), as Matisse's own screen returned them; the
 * intent's ClipData (several picked items); the intent's data uri (one picked item).
 */
public final class Matisse {

    /** ArrayList&lt;Uri&gt; extra of a result intent. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    /** ArrayList&lt;String&gt; extra of a result intent. */
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    /** Int extra of the picker request: how many items may be picked. */
    public static final String EXTRA_MAX_SELECTABLE = "com.zhihu.matisse.MAX_SELECTABLE";

    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    /** Starts a request for items of these types. */
    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return activity.get();
    }

    Fragment getFragment() {
        return fragment.get();
    }

    /** The picked uris; empty when there is no result. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        // Here a null intent and a missing extra both give an empty list. Matisse reads only the
        // extra, so it throws on a null intent and returns null when the extra is missing.
        if (data == null) {
            return uris;
        }
        ArrayList<Uri> extra = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        if (extra != null) {
            uris.addAll(extra);
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
            return uris;
        }
        if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** The file paths of the picked items; items whose path cannot be found are left out. */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        // As in obtainResult, this returns an empty list where Matisse would throw or return null.
        if (data == null) {
            return paths;
        }
        ArrayList<String> extra = data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        if (extra != null) {
            for (String path : extra) {
                if (path != null) {
                    paths.add(path);
                }
            }
            return paths;
        }
        Context context = currentApplication();
        for (Uri uri : obtainResult(data)) {
            String path = PathUtils.getPath(context, uri);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    /** The running application, for resolving content uris (null if it cannot be found). */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}

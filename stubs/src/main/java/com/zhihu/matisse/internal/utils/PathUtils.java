// Stand-in for Matisse (zhihu) written for this project: resolves a picked uri to a file path.
package com.zhihu.matisse.internal.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** Turns file, MediaStore and document uris into file-system paths. */
public final class PathUtils {

    private PathUtils() {
    }

    /** The file path behind the uri, or null when it cannot be found. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (context == null || !"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":", 2);
                if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // This stub reads a raw: download id as the path after its prefix and returns null
                // for any other id that is not a number; Matisse's own PathUtils parses every
                // download id with Long.valueOf, so such ids throw there.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return dataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":", 2);
                if (split.length != 2) {
                    return null;
                }
                Uri contentUri;
                switch (split[0]) {
                    case "image": contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; break;
                    case "video": contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI; break;
                    case "audio": contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; break;
                    default: return null;
                }
                return dataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                        new String[]{split[1]});
            }
            return null;
        }
        return dataColumn(context, uri, null, null);
    }

    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        String column = MediaStore.MediaColumns.DATA;
        // A failing query gives null in this stub, while Matisse's PathUtils lets the exception
        // through and uses getColumnIndexOrThrow for the column.
        try (Cursor cursor = context.getContentResolver()
                .query(uri, new String[]{column}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // provider without a _data column or no permission
        }
        return null;
    }
}

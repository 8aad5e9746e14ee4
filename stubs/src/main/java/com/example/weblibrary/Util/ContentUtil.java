// Stand-in for the 53kf web chat SDK written for this project: file type helpers for the preview.
package com.example.weblibrary.Util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class ContentUtil {
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("txt", "text/plain");
        TYPES.put("pdf", "application/pdf");
        TYPES.put("doc", "application/msword");
        TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        TYPES.put("xls", "application/vnd.ms-excel");
        TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        TYPES.put("ppt", "application/vnd.ms-powerpoint");
        TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
    }

    /** The extension of a path ("a/b.PDF" gives "pdf"), or "" without one. */
    public static String getFileTypeSurifx(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase();
    }

    /** The MIME type of an extension: the document types the SDK previews, else the system's, else any type. */
    public static String getMIMEType(String suffix) {
        String type = TYPES.get(suffix);
        if (type == null) type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        return type == null ? "*/*" : type;
    }
}

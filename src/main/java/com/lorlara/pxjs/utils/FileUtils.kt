/*
 * Recursively adds up the size of a directory tree and deletes one, children before their folder.
 */
package com.lorlara.pxjs.utils

import java.io.File

object FileUtils {
    fun getFolderSize(file: File): Long {
        var size: Long = 0
        // listFiles returns null for a plain file or an unreadable folder, so such input counts as
        // 0 bytes.
        val fileList = file.listFiles()
        if (fileList != null) {
            for (aFileList in fileList) {
                size = if (aFileList.isDirectory) {
                    size + getFolderSize(aFileList)
                } else {
                    size + aFileList.length()
                }
            }
        }
        return size
    }

    fun deleteFile(file: File): Boolean {
        if (file.isDirectory) {
            var children = file.list()
            children?.let {
                for (i in children.indices) {
                    val success = deleteFile(File(file, children[i]))
                    // Stops at the first child that fails to delete, leaving the remaining
                    // children and the folder in place.
                    if (!success) {
                        return false
                    }
                }
            }
        }
        return file.delete()
    }
}

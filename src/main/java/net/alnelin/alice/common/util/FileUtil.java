/*
 * Recursively deletes a directory tree; a path that does not exist or is not a directory is left
 * untouched.
 */
package net.alnelin.alice.common.util;

import java.io.File;

public class FileUtil {
    public static void deleteDirectory(String path) {
        File deleteFolder = new File(path);

        if(deleteFolder.exists() && deleteFolder.isDirectory()){
            String[] children = deleteFolder.list();
            for (int i=0; i<children.length; i++) {
                File deleteFile = new File(deleteFolder, children[i]);
                if (deleteFile.isDirectory()) {
                    deleteDirectory(deleteFile.getPath());
                }
                // Runs after the recursion so that a subdirectory is already empty, since
                // File.delete removes only empty directories.
                deleteFile.delete();
            }

            deleteFolder.delete();
        }
    }
}

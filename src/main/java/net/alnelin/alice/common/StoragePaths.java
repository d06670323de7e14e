/*
 * Builds fixed paths once at class load: an external KoreaNow folder, its hidden temp subfolder,
 * and a private download folder.
 */
package net.alnelin.alice.common;

import android.os.Environment;

import net.alnelin.alice.common.application.GlobalApplication;

public class StoragePaths {
  public static final String externalDir = Environment.getExternalStorageDirectory() + "/KoreaNow/";
  public static final String tempDir = externalDir + ".temp/";
  public static final String downloadDir = GlobalApplication.getInstance().getFilesDir() + "/KoreaNow/.Download/";
}

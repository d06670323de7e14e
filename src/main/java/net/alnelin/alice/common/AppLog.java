/*
 * Wraps Android logging under a tag read from the app name resource at class load, which needs the
 * application instance to exist. Verbose and debug output appear only while debugEnabled is set.
 * Errors are always logged, and null messages print as "null".
 */
package net.alnelin.alice.common;

import android.util.Log;

import net.alnelin.alice.R;
import net.alnelin.alice.common.application.GlobalApplication;

public class AppLog {
  private static final String logTag = GlobalApplication.getInstance().getResources().getString(R.string.app_name);
  public static boolean debugEnabled = false;

  public static void logVerbose(String text) {
    if (debugEnabled) {
      if (text == null) {
        text = "null";
      }
      Log.v(logTag, text);
    }
  }

  public static void logDebug(String text) {
    if (debugEnabled) {
      if (text == null) {
        text = "null";
      }
      Log.d(logTag, text);
    }
  }

  public static void logError(String text) {
    if (text == null) {
      text = "null";
    }
    Log.e(logTag, text);
  }

  public static void logException(String text, Throwable throwable) {
    if (text == null) {
      text = "null";
    }
    Log.e(logTag, text, throwable);
  }
}

/*
 * Static helpers that read device facts (free storage, total memory, version name, mobile network
 * state) and drive UI side effects (clipboard, keep-screen-on flag, toasts), plus crash-report
 * logging. The methods share no state. Those that touch the clipboard, window or toasts post their
 * work through runOnUiThread, so they can be called from any thread; the rest run on the caller's
 * thread.
 */
package com.jalnonor.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Native
{
  public static void copyToClipboard(final Activity activity, final String text)
  {
    // The copy is posted to the UI thread, and the clip is plain text under a fixed label.
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("clip board", text);
        clipboard.setPrimaryClip(clip);
      }
    });
  }

  public static int getFreeSpace()
  {
    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

    long blockSize;
    long availableBlocks;

    // API 18 and later offer the long getters; older releases only have the int ones.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    {
      blockSize = stat.getBlockSizeLong();
      availableBlocks = stat.getAvailableBlocksLong();
    }
    else
    {
      blockSize = stat.getBlockSize();
      //noinspection deprecation
      availableBlocks = stat.getAvailableBlocks();
    }

    // The byte count is divided by 1 MiB in long arithmetic before the int cast: 4096-byte blocks
    // times 262144 free blocks is 1073741824 bytes, giving 1024.
    long size = blockSize * availableBlocks / (1024 * 1024);
    return (int)size;
  }

  public static int getTotalMemory()
  {
    try
    {
      RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
      // Only the first line of /proc/meminfo is read, and the loop keeps the last run of digits in
      // it. So 'MemTotal: 2048000 kB' yields 2048000, and dividing by 1024 turns kB into 2000 MB.
      String load = reader.readLine();
      reader.close();

      Pattern p = Pattern.compile("(\\d+)");
      Matcher m = p.matcher(load);
      String value = "";
      while (m.find())
      {
        value = m.group(1);
      }

      // If the line holds no digits, value stays empty and parseInt throws NumberFormatException,
      // which the IOException handler does not catch.
      int totalRam = Integer.parseInt(value);

      return totalRam / 1024;
    }
    catch (IOException ex)
    {
      return 0;
    }
  }

  public static String getVersionString(Activity activity)
  {
    try
    {
      PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
      // Returns the manifest versionName, or 'N/A' when the package lookup fails.
      return pInfo.versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return "N/A";
    }
  }

  public static boolean isMobileNetworkConnected(Context context)
  {
    ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (conMgr == null)
    {
      return false;
    }

    NetworkInfo info = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    if (info == null)
    {
      return false;
    }

    // A connection that is still being set up already counts as connected; a missing manager or
    // missing mobile NetworkInfo yields false.
    return info.isConnectedOrConnecting();
  }

  public static void logCrash(String errorMsg)
  {
    com.crashlytics.android.Crashlytics.log(errorMsg);
  }

  public static void setKeepScreenOn(final Activity activity, final boolean keepOn)
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        Window win = activity.getWindow();
        // Adds or clears FLAG_KEEP_SCREEN_ON on the activity's own window, inside the posted
        // Runnable on the UI thread.
        if (keepOn)
        {
          win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
          win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      }
    });
  }

  public static void setUserID(String userID)
  {
    com.crashlytics.android.Crashlytics.setUserIdentifier(userID);
  }

  public static void toast(Context context, final String message)
  {
    // The context must be an Activity, because the toast is posted through its runOnUiThread.
    final Activity activity = (Activity) context;
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
      }
    });
  }
}

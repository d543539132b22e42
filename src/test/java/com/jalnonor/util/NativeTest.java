/*
 * Checks each Native helper against Robolectric's shadows of a MainActivity: clipboard, toast,
 * window flags, connectivity and storage are read back from the shadows, and crash-reporter calls
 * from the log. The total memory check compares against the host's own /proc/meminfo, since the
 * code runs on the JVM.
 */
package com.jalnonor.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalnonor.asuraonline.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;

@RunWith(RobolectricTestRunner.class)
public class NativeTest
{
  /**
   * JUnit makes a new instance per test, so each test gets its own activity and starts from unset
   * flags and an empty clipboard.
   */
  private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

  @Test
  public void copyToClipboard()
  {
    Native.copyToClipboard(activity, "code 42");
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test
  public void freeSpaceIsAvailableBytesInMiB()
  {
    // ShadowStatFs uses 4096-byte blocks: 768 × 1024 blocks are 3 GiB.
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024 * 1024, 1000 * 1024, 768 * 1024);
    // 768 × 1024 available blocks × 4096 bytes is 3,221,225,472 bytes, and dividing by 1024 × 1024
    // gives 3072; counting the 1000 × 1024 free blocks instead would give 4000.
    assertEquals(3072, Native.getFreeSpace());
  }

  @Test
  public void totalMemoryIsMemTotalInMB() throws Exception
  {
    try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo")))
    {
      // The first line reads like "MemTotal:   16384000 kB", so splitting on whitespace leaves the
      // label and the kB count.
      String[] memTotal = reader.readLine().trim().split("\\s+");
      assertEquals("MemTotal:", memTotal[0]);
      // Integer division of the kB figure, e.g. 16384000 / 1024 = 16000.
      assertEquals(Long.parseLong(memTotal[1]) / 1024, Native.getTotalMemory());
    }
  }

  @Test
  public void versionStringIsManifestVersionName()
  {
    assertEquals("1.0.10", Native.getVersionString(activity));
  }

  @Test
  public void mobileNetworkConnectedOnlyWithMobileNetworkInfo()
  {
    // The shadow's default network info includes a connected mobile entry; removing the
    // TYPE_MOBILE entry must turn the result false.
    assertTrue(Native.isMobileNetworkConnected(activity));
    ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    assertFalse(Native.isMobileNetworkConnected(activity));
  }

  @Test
  public void crashLogAndUserIdReachCrashReporter()
  {
    Native.logCrash("boom");
    Native.setUserID("user-7");
    // Entries are read by position, so logCrash must log before setUserID, with the "log " and
    // "userId " prefixes.
    assertEquals("log boom", ShadowLog.getLogsForTag("Crashlytics").get(0).msg);
    assertEquals("userId user-7", ShadowLog.getLogsForTag("Crashlytics").get(1).msg);
  }

  @Test
  public void keepScreenOnSetsAndClearsWindowFlag()
  {
    Native.setKeepScreenOn(activity, true);
    assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    Native.setKeepScreenOn(activity, false);
    assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Test
  public void toastShowsShortMessage()
  {
    Native.toast(activity, "saved");
    assertEquals("saved", ShadowToast.getTextOfLatestToast());
    assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
  }
}

/*
 * Fetches a JSON update manifest from the address in the update.url system property, or a built-in
 * default, and tells MainActivity whether the installed build is current, has a newer version, or
 * must update. The installed versionCode is compared with the manifest's 'min-android' and
 * 'android' integers, and the required-update check wins over the optional one.
 */
package com.jalnonor.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.JsonFetcher;

import com.jalnonor.asuraonline.MainActivity;

import org.json.JSONObject;

public class NewVersionChecker
{
  public static void check(final Activity activity)
  {
    String url = System.getProperty("update.url", "https://update-host.example/mobile/mobile.json");
    JsonFetcher.fetch(url, new JsonFetcher.JsonCallback()
    {
      @Override
      public void onResult(JSONObject json)
      {
        // 0 = up to date, 1 = new version available, 2 = update required
        int status = 0;

        if (json != null)
        {
          int currentVersion = 0;
          try
          {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            currentVersion = pInfo.versionCode;
          }
          catch (PackageManager.NameNotFoundException e)
          {
          }

          // A failed package lookup leaves currentVersion at 0, and a null fetch result skips the
          // block entirely; both cases report status 0.
          if (currentVersion > 0)
          {
            int minVersion = json.optInt("min-android");
            int newVersion = json.optInt("android");

            // optInt gives 0 for a missing key, which switches that check off. For example,
            // installed 5 with min 6 gives 2, while installed 5 with min 3 and android 7 gives 1.
            if (minVersion > 0 && currentVersion < minVersion)
            {
              status = 2;
            }
            else if (newVersion > 0 && currentVersion < newVersion)
            {
              status = 1;
            }
          }
        }
        MainActivity.onNewVersionChecked(status);
      }
    });
  }
}

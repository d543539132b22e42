package com.jalnonor.asuraonline;

import android.app.Activity;
import android.util.Log;

/**
 * The game's launcher activity. In the full game the native engine takes the results below; the
 * engine is not part of this project, so each callback writes its name and arguments to the log.
 */
public class MainActivity extends Activity
{
  private static final String TAG = "MainActivity";

  public static void onNewVersionChecked(int status)
  {
    Log.i(TAG, "onNewVersionChecked " + status);
  }

  public static void onNativeTextUpdated(String text)
  {
    Log.i(TAG, "onNativeTextUpdated " + text);
  }

  public static void onWebViewPageLoaded(String url, String html)
  {
    Log.i(TAG, "onWebViewPageLoaded " + url + " " + html);
  }

  public static void onWebViewUserClose()
  {
    Log.i(TAG, "onWebViewUserClose");
  }

  public static void onWebViewNavigate(String url, String data)
  {
    Log.i(TAG, "onWebViewNavigate " + url + " " + data);
  }
}

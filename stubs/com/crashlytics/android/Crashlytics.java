package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash-reporting SDK, which no registry here serves. It reports nothing: each
 * call writes what it got to the log under the tag Crashlytics.
 */
public class Crashlytics
{
  public static void log(String message)
  {
    Log.i("Crashlytics", "log " + message);
  }

  public static void setUserIdentifier(String userId)
  {
    Log.i("Crashlytics", "userId " + userId);
  }
}

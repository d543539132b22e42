/*
 * Opens WebViewActivity as the game does, through openUrl on MainActivity and the intent it
 * starts, and plays the renderer by driving the shadow WebView's client and answering the last
 * evaluated script's callback. What reaches MainActivity is read back as its log lines. calljs,
 * reloadsource and close take the game activity, not the page, yet act on the open page, and the
 * last test shows they do nothing once it is destroyed.
 */
package com.jalnonor.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalnonor.asuraonline.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest
{
  private static final String URL = "http://127.0.0.1/news.html";

  private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
  /**
   * Kept so tests can check that the page finishes and can destroy it.
   */
  private ActivityController<WebViewActivity> controller;

  /** Opens the page as the game does and returns the layout that holds the WebView and close button. */
  private ViewGroup open(boolean showCloseButton)
  {
    WebViewActivity.openUrl(activity, URL, showCloseButton);
    // Robolectric does not start activities itself; the intent recorded on the game activity is
    // built and taken through setup.
    controller = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    // Child 0 of this layout is the WebView; child 1, present only when asked for, is the close
    // button.
    return (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
  }

  private static List<String> logs()
  {
    List<String> messages = new java.util.ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity"))
    {
      messages.add(item.msg);
    }
    return messages;
  }

  @Test
  public void openedPageLoadsAndReportsItsDecodedDump()
  {
    WebView webView = (WebView) open(true).getChildAt(0);
    ShadowWebView page = shadowOf(webView);
    assertEquals(URL, page.getLastLoadedUrl());
    // Committing the page evaluates the dump script, which calls dumpAllChild().
    page.getWebViewClient().onPageCommitVisible(webView, URL);
    assertTrue(page.getLastEvaluatedJavascript().contains("dumpAllChild()"));
    page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"\\u003Chtml>\\u003Cbody>Hi\\u003C/body>\\u003C/html>\"");
    assertEquals(List.of("onWebViewPageLoaded " + URL + " \"<html><body>Hi</body></html>\""), logs());
  }

  @Test
  public void followedLinkIsReportedAndLoaded()
  {
    WebView webView = (WebView) open(true).getChildAt(0);
    // true means the activity handles the link: it reports onWebViewNavigate with empty data,
    // hence the trailing space, and loads the link in the same view.
    assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/next.html"));
    assertEquals(List.of("onWebViewNavigate http://127.0.0.1/next.html "), logs());
    assertEquals("http://127.0.0.1/next.html", shadowOf(webView).getLastLoadedUrl());
  }

  @Test
  public void calljsRunsScriptInOpenPage()
  {
    WebView webView = (WebView) open(true).getChildAt(0);
    WebViewActivity.calljs(activity, "score = 3");
    assertEquals("score = 3", shadowOf(webView).getLastEvaluatedJavascript());
  }

  @Test
  public void reloadsourceReportsDumpOfCurrentPage()
  {
    WebView webView = (WebView) open(true).getChildAt(0);
    WebViewActivity.reloadsource(activity);
    assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("dumpAllChild()"));
    shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\\u003Cp>again\"");
    // The dump is reported with the URL that was opened.
    assertEquals(List.of("onWebViewPageLoaded " + URL + " \"<p>again\""), logs());
  }

  @Test
  public void closeFinishesWithoutReportingUserClose()
  {
    open(true);
    WebViewActivity.close(activity);
    assertTrue(controller.get().isFinishing());
    // close is programmatic, so no onWebViewUserClose is logged.
    assertTrue(logs().isEmpty());
  }

  @Test
  public void closeButtonAndBackReportUserCloseAndFinish()
  {
    // Clicking the close button reports a user close; open is then called again to get a fresh
    // page for the back press.
    open(true).getChildAt(1).performClick();
    assertTrue(controller.get().isFinishing());
    open(true);
    controller.get().onBackPressed();
    assertTrue(controller.get().isFinishing());
    assertEquals(List.of("onWebViewUserClose", "onWebViewUserClose"), logs());
  }

  @Test
  public void noCloseButtonWhenNotAsked()
  {
    // Without the close button the layout holds only the WebView.
    assertEquals(1, open(false).getChildCount());
  }

  @Test
  public void pageCallsDoNothingOnceClosed()
  {
    WebView webView = (WebView) open(true).getChildAt(0);
    controller.destroy();
    WebViewActivity.calljs(activity, "score = 3");
    WebViewActivity.reloadsource(activity);
    // After destroy neither call evaluates anything, so the last evaluated script stays null.
    assertNull(shadowOf(webView).getLastEvaluatedJavascript());
  }
}

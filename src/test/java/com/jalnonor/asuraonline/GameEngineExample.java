/*
 * Drives each Native, TextInputOverlay, WebViewActivity and NewVersionChecker entry point once
 * against a Robolectric MainActivity and prints what comes back to standard output. The steps
 * depend on order: the overlay's views exist only after show, the page's WebView only after the
 * intent that openUrl started is built into an activity, and each dump-script answer goes to
 * whichever script callback was evaluated last. The version check is started last and polled for,
 * because its result arrives on another thread.
 */
package com.jalnonor.asuraonline;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.jalnonor.util.Native;
import com.jalnonor.util.NewVersionChecker;
import com.jalnonor.util.TextInputOverlay;
import com.jalnonor.util.WebViewActivity;
import com.playpark.asura.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the native game engine's part: launches MainActivity and makes the engine's calls. What
 * reaches MainActivity is printed through its log. Robolectric's WebView runs no JavaScript, so the
 * page-dump script is answered here as the renderer would.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEngineExample
{
  @Test
  public void play() throws Exception
  {
    // Routing Log output to stdout makes the MainActivity callback lines show up between the
    // printed values.
    ShadowLog.stream = System.out;
    MainActivity game = Robolectric.setupActivity(MainActivity.class);

    System.out.println("version: " + Native.getVersionString(game));
    System.out.println("total memory MB: " + Native.getTotalMemory());
    System.out.println("free space MiB: " + Native.getFreeSpace());
    System.out.println("mobile network: " + Native.isMobileNetworkConnected(game));
    Native.copyToClipboard(game, "invite code 1234");
    ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
    System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
    Native.toast(game, "Saved");
    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    Native.setKeepScreenOn(game, true);
    // Masks the window's FLAG_KEEP_SCREEN_ON bit, so this prints true after enabling it and false
    // after the call that follows.
    System.out.println("keep screen on: " + ((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
    Native.setKeepScreenOn(game, false);
    System.out.println("keep screen on: " + ((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
    Native.logCrash("example crash");
    Native.setUserID("player-1");

    TextInputOverlay overlay = new TextInputOverlay();
    // The last argument selects the input type: TextInputOverlayTest shows 1 as password and 2 as
    // number, and 0 is used here for ordinary text.
    overlay.show(game, "Hero", "Name", 0);
    EditText input = (EditText) game.findViewById(R.id.input_edit);
    System.out.println("overlay shows: " + input.getText() + " (hint " + input.getHint() + ")");
    input.setText("Hero of Asura");
    // The click submits "Hero of Asura", which reaches MainActivity.onNativeTextUpdated and so the
    // log.
    game.findViewById(R.id.input_button).performClick();

    String url = "http://127.0.0.1/news.html";
    WebViewActivity.openUrl(game, url, true);
    // openUrl only records a start request on game, so the recorded intent is taken from its
    // shadow and built into a running WebViewActivity.
    WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    // The content frame holds one layout whose first child is the WebView.
    WebView webView = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    ShadowWebView renderer = shadowOf(webView);
    renderer.getWebViewClient().onPageCommitVisible(webView, url);
    renderer.getLastEvaluatedJavascriptCallback().onReceiveValue("\"\\u003Chtml>\\u003Cbody>News\\u003C/body>\\u003C/html>\\n\"");
    // The followed link is reported to onWebViewNavigate and loaded in the same view, so the next
    // line prints event.html.
    renderer.getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/event.html");
    System.out.println("page loads: " + renderer.getLastLoadedUrl());
    WebViewActivity.calljs(game, "showEvent(1)");
    System.out.println("script run: " + renderer.getLastEvaluatedJavascript());
    // reloadsource evaluates the dump script again, so the next line's answer is reported for the
    // page that is open.
    WebViewActivity.reloadsource(game);
    renderer.getLastEvaluatedJavascriptCallback().onReceiveValue("\"\\u003Chtml>\\u003Cbody>Event\\u003C/body>\\u003C/html>\\n\"");
    // A programmatic close finishes the page without reporting onWebViewUserClose.
    WebViewActivity.close(game);
    System.out.println("page finishing: " + page.isFinishing());

    NewVersionChecker.check(game);
    // Polls at most 100 times 50 ms, about 5 seconds, until onNewVersionChecked is logged; without
    // this the test could end before the background check reports.
    for (int i = 0; i < 100 && !ShadowLog.getLogsForTag("MainActivity").toString().contains("onNewVersionChecked"); i++)
    {
      Thread.sleep(50);
    }
  }
}

/*
 * Serves a chosen mobile.json from a JDK HttpServer on loopback, points the checker at it through
 * the update.url system property and reads the reported status from the first MainActivity log
 * line. With versionCode 10, a served minimum of 11 gives 2, a newer 11 with minimum 10 gives 1,
 * and an empty object or a refused connection gives 0.
 */
package com.jalnonor.util;

import static org.junit.Assert.*;

import com.jalnonor.asuraonline.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NewVersionCheckerTest
{
  private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
  private HttpServer server;

  @After
  public void stopServer()
  {
    // Cleared so a later test never inherits this test's URL.
    System.clearProperty("update.url");
    if (server != null)
    {
      server.stop(0);
    }
  }

  /** Serves body as mobile.json on loopback, runs the check and returns the status it reports. */
  private String check(final String body) throws Exception
  {
    // Port 0 lets the system pick a free port, which is read back for the URL.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/mobile/mobile.json", exchange ->
    {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
    System.setProperty("update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile/mobile.json");
    String status = status();
    // Stopping here leaves the port closed, so a following status() call sees a refused
    // connection.
    server.stop(0);
    return status;
  }

  private String status() throws Exception
  {
    // Clearing first makes get(0) this check's result rather than an earlier line.
    ShadowLog.clear();
    NewVersionChecker.check(activity);
    // Polls for up to about 5 seconds; if nothing is logged, get(0) throws and the test fails.
    for (int i = 0; i < 100 && ShadowLog.getLogsForTag("MainActivity").isEmpty(); i++)
    {
      Thread.sleep(50);
    }
    return ShadowLog.getLogsForTag("MainActivity").get(0).msg;
  }

  @Test
  public void servedVersionsGiveStatus() throws Exception
  {
    // The manifest's versionCode is 10.
    assertEquals("onNewVersionChecked 2", check("{\"android\": 12, \"min-android\": 11}"));
    assertEquals("onNewVersionChecked 1", check("{\"android\": 11, \"min-android\": 10}"));
  }

  @Test
  public void missingKeysOrFailedFetchGiveUpToDate() throws Exception
  {
    assertEquals("onNewVersionChecked 0", check("{}"));
    // The stopped server's port now refuses the connection.
    assertEquals("onNewVersionChecked 0", status());
  }
}

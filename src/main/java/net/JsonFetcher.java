package net;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a JSON object over HTTP on a background thread. The callback runs on that thread and
 * gets null on any failure: no connection, an HTTP error or a body that is not a JSON object.
 */
public class JsonFetcher
{
  public interface JsonCallback
  {
    void onResult(JSONObject json);
  }

  public static void fetch(final String url, final JsonCallback callback)
  {
    new Thread(new Runnable()
    {
      public void run()
      {
        JSONObject json = null;
        try
        {
          HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
          try (InputStream in = connection.getInputStream())
          {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
            {
              body.write(buffer, 0, n);
            }
            json = new JSONObject(body.toString("UTF-8"));
          }
          finally
          {
            connection.disconnect();
          }
        }
        catch (Exception e)
        {
          json = null;
        }
        callback.onResult(json);
      }
    }).start();
  }
}

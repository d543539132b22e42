/*
 * A full-screen activity that loads a URL in a WebView, with an optional close button, and reports
 * page dumps, navigations and user closes back to MainActivity. The static openUrl, calljs, close
 * and reloadsource helpers post to the caller's UI thread. They reach the live page through the
 * static instance and webView fields, which onCreate sets and onDestroy clears, so they do nothing
 * when no page is open. After each page load, and on reloadsource, a script serialises the
 * document and the result is unescaped before it is passed on.
 */
package com.jalnonor.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnonor.asuraonline.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends Activity
{
	/**
	 * Only one open page is tracked, so a second WebViewActivity overwrites the first one's
	 * references.
	 */
	private static WebViewActivity instance = null;
	private static WebView webView = null;

	public static void calljs(Context context, final String jsData)
	{
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The check runs on the UI thread, where onDestroy also clears the field, so a
				// page closed before this runs is skipped.
				if (instance == null) return;
				instance.CallJS(jsData);
			}
		});
	}

	public static void close(Context context)
	{
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (instance == null) return;
				instance.finish();
			}
		});

	}

	public static void openUrl(Context context, final String url, boolean showCloseButton)
	{
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The extras carry the page address and the close-button choice to onCreate.
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("showCloseButton", showCloseButton);
				activity.startActivity(intent);
			}
		});
	}

	public static void reloadsource(Context context)
	{
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (instance == null) return;
				instance.ReloadHTMLSource();
			}
		});
	}

	// Turns literal \\uXXXX escapes into the characters they stand for
	public static StringBuffer removeUTFCharacters(String data)
	{
		Pattern p = Pattern.compile("\\\\u(\\p{XDigit}{4})");
		Matcher m = p.matcher(data);
		StringBuffer buf = new StringBuffer(data.length());
		while (m.find())
		{
			// Each match becomes one UTF-16 code unit, so a character written as two escapes comes
			// back as two adjacent units.
			String ch = String.valueOf((char) Integer.parseInt(m.group(1), 16));
			// quoteReplacement stops a decoded '$' or backslash from being read as a group
			// reference by appendReplacement.
			m.appendReplacement(buf, Matcher.quoteReplacement(ch));
		}
		m.appendTail(buf);
		return buf;
	}

	public void CallJS(String jsData)
	{
		if (webView == null) return;
		// The script's return value is ignored.
		webView.evaluateJavascript(jsData, new ValueCallback<String>()
		{
			@Override
			public void onReceiveValue(String s)
			{
			}
		});
	}

	public void ReloadHTMLSource()
	{
		if (webView == null) return;

		// The URL is captured before the script runs, so the report names the page that was
		// dumped.
		final String url = webView.getUrl();
		// The script walks the document's top-level nodes and rebuilds element markup, comments
		// and the doctype, one per line, as its return value.
		final String htmlScript = "function dumpAllChild()\n" +
				"{\n" +
				"  output = \"\"\n" +
				"  node_len = document.childNodes.length\n" +
				"  for (i = 0; i < node_len; i++)\n" +
				"  {\n" +
				"    switch (document.childNodes[i].nodeType)\n" +
				"    {\n" +
				"      case Document.ELEMENT_NODE:\n" +
				"          output += document.childNodes[i].outerHTML + \"\\n\"\n" +
				"        break;\n" +
				"      case Document.COMMENT_NODE:\n" +
				"          output += \"<!--\"+ document.childNodes[i].nodeValue + \"-->\\n\"\n" +
				"        break;\n" +
				"      case Document.DOCUMENT_TYPE_NODE:\n" +
				"          output += \"<!DOCTYPE \"+ document.childNodes[i].nodeName + \">\\n\"\n" +
				"        break;\n" +
				"    }    \n" +
				"  }\n" +
				"  return output\n" +
				"}\n" +
				"dumpAllChild()";

		webView.evaluateJavascript(htmlScript, new ValueCallback<String>()
		{
			@Override
			public void onReceiveValue(String html)
			{
				html = removeUTFCharacters(html).toString();
				MainActivity.onWebViewPageLoaded(url, html);
			}
		});
	}

	public void onBackPressed()
	{
		// MainActivity hears of the user close before the activity finishes, the same way as with
		// the close button.
		MainActivity.onWebViewUserClose();
		finish();
		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		instance = this;

		// The URL comes from the Intent built by openUrl.
		final String url = getIntent().getStringExtra("url");

		FrameLayout layout = new FrameLayout(this);

		webView = new WebView(this);
		// A fixed mobile user-agent string replaces the WebView default.
		webView.getSettings().setUserAgentString(
				"Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
		webView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Compatibility mode lets an HTTPS page load some HTTP subresources on API 21 and
			// later.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient()
		{
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onPageCommitVisible(WebView view, final String url)
			{
				// From API 23 the dump runs when the new page first becomes visible, and
				// onPageFinished covers older releases. So on a given device only one of the two
				// callbacks dumps pages.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					final String htmlScript = "function dumpAllChild()\n" +
							"{\n" +
							"  output = \"\"\n" +
							"  node_len = document.childNodes.length\n" +
							"  for (i = 0; i < node_len; i++)\n" +
							"  {\n" +
							"    switch (document.childNodes[i].nodeType)\n" +
							"    {\n" +
							"      case Document.ELEMENT_NODE:\n" +
							"          output += document.childNodes[i].outerHTML + \"\\n\"\n" +
							"        break;\n" +
							"      case Document.COMMENT_NODE:\n" +
							"          output += \"<!--\"+ document.childNodes[i].nodeValue + \"-->\\n\"\n" +
							"        break;\n" +
							"      case Document.DOCUMENT_TYPE_NODE:\n" +
							"          output += \"<!DOCTYPE \"+ document.childNodes[i].nodeName + \">\\n\"\n" +
							"        break;\n" +
							"    }    \n" +
							"  }\n" +
							"  return output\n" +
							"}\n" +
							"dumpAllChild()";
					view.evaluateJavascript(htmlScript, new ValueCallback<String>()
					{
						@Override
						public void onReceiveValue(String html)
						{
							html = removeUTFCharacters(html).toString();
							MainActivity.onWebViewPageLoaded(url, html);
						}
					});
				}
			}

			@Override
			public void onPageFinished(WebView view, final String url)
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				{
					final String htmlScript = "function dumpAllChild()\n" +
							"{\n" +
							"  output = \"\"\n" +
							"  node_len = document.childNodes.length\n" +
							"  for (i = 0; i < node_len; i++)\n" +
							"  {\n" +
							"    switch (document.childNodes[i].nodeType)\n" +
							"    {\n" +
							"      case Document.ELEMENT_NODE:\n" +
							"          output += document.childNodes[i].outerHTML + \"\\n\"\n" +
							"        break;\n" +
							"      case Document.COMMENT_NODE:\n" +
							"          output += \"<!--\"+ document.childNodes[i].nodeValue + \"-->\\n\"\n" +
							"        break;\n" +
							"      case Document.DOCUMENT_TYPE_NODE:\n" +
							"          output += \"<!DOCTYPE \"+ document.childNodes[i].nodeName + \">\\n\"\n" +
							"        break;\n" +
							"    }    \n" +
							"  }\n" +
							"  return output\n" +
							"}\n" +
							"dumpAllChild()";

					view.evaluateJavascript(htmlScript, new ValueCallback<String>()
					{
						@Override
						public void onReceiveValue(String html)
						{
							html = removeUTFCharacters(html).toString();
							MainActivity.onWebViewPageLoaded(url, html);
						}
					});
				}
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
			{
				return super.shouldInterceptRequest(view, request);
			}

			public boolean shouldOverrideUrlLoading(WebView view, final String url)
			{
				// Each link navigation is reported with an empty second argument and then loaded
				// in this same WebView. Returning true tells WebView the load is handled here.
				MainActivity.onWebViewNavigate(url, "");
				view.loadUrl(url);
				return true;
			}
		});

		layout.addView(webView);

		// The drawable named close_button is looked up at runtime; id 0 means it does not exist,
		// so a text button is used instead.
		int res = getResources().getIdentifier("close_button", "drawable", getPackageName());
		View closeButton;
		if (res != 0)
		{
			ImageView closeImage = new ImageView(this);
			closeButton = closeImage;
			closeImage.setImageResource(res);
		}
		else
		{
			Button closeText = new Button(this);
			closeButton = closeText;
			closeText.setText("CLOSE");
		}

		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity.onWebViewUserClose();
				finish();
			}
		});

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
		// Margins are in pixels, so the button sits 20 from the top and 20 from the right edge.
		params.setMargins(0, 20, 20, 0);
		// The button is shown when the extra is absent; it is built either way but only attached
		// here.
		if (getIntent().getBooleanExtra("showCloseButton", true))
		{
			layout.addView(closeButton, params);
		}

		setContentView(layout);
	}

	@Override
	protected void onDestroy()
	{
		// Both statics are dropped so they no longer reference this destroyed activity and its
		// WebView.
		instance = null;
		webView = null;
		super.onDestroy();
	}
}

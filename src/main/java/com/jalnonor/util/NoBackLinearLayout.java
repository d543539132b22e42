/*
 * A LinearLayout that takes the back key before the input method sees it and hands it to an
 * optional listener. A screen can then react to back itself instead of the keyboard just closing.
 */
package com.jalnonor.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class NoBackLinearLayout extends LinearLayout
{
  OnBackPressedListener backListener;

  public NoBackLinearLayout(Context context)
  {
    super(context);
  }

  public NoBackLinearLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public NoBackLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public NoBackLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public interface OnBackPressedListener
  {
    void onBackPressed();
  }

  @Override
  public boolean dispatchKeyEventPreIme(KeyEvent event)
  {
    // Every back key event, down and up alike, reaches the listener and is consumed here.
    // Returning true stops further dispatch even when no listener is set.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    {
      if (backListener != null)
      {
        backListener.onBackPressed();
      }
      return true;
    }
    return super.dispatchKeyEventPreIme(event);
  }

  public void setOnBackPressedListener(OnBackPressedListener listener)
  {
    backListener = listener;
  }
}

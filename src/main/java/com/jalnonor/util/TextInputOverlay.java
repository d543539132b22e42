/*
 * Shows a native text field over the activity's content and hands the entered text to
 * MainActivity. The first show inflates the overlay, wires its back, editor-action and button
 * handlers, and attaches it to the content frame; later calls reuse that view and only reset the
 * input type, text and hint. Submitting, pressing back or calling dismiss hides the view and the
 * soft keyboard, and only submitting reports the text.
 */
package com.jalnonor.util;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnonor.asuraonline.MainActivity;
import com.playpark.asura.R;

public class TextInputOverlay
{
  private View view = null;
  private EditText input = null;

  /**
   * Both transformation methods are created once and shared by every overlay's field.
   */
  private static SingleLineTransformationMethod singleLineMethod = new SingleLineTransformationMethod();
  private static PasswordTransformationMethod passwordMethod = new PasswordTransformationMethod();

  /**
   * The editor action and the button both route here, so either one reports the current text and
   * then closes the overlay.
   */
  private void submitText(InputMethodManager imm)
  {
    MainActivity.onNativeTextUpdated(input.getText().toString());
    dismissInput(imm);
  }

  /**
   * This reads input's window token, so show must have run at least once before it. The view is
   * hidden rather than removed so that the next show can reuse it.
   */
  private void dismissInput(InputMethodManager imm)
  {
    if (view != null)
    {
      view.setVisibility(View.GONE);
    }
    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
  }

  public void dismiss(Context context)
  {
    // A null context is ignored, since the input method service cannot be looked up without one.
    if (context == null) return;

    final InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
    dismissInput(imm);
  }

  // type: 1 = password, 2 = number, anything else = plain text
  public void show(Context context, final String curText, final String hint, int type)
  {
    final InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
    // Inflation and wiring happen only once, and the listeners keep the InputMethodManager from
    // this first call.
    if (view == null)
    {
      Activity activity = (Activity) context;
      // The layout's root must be a NoBackLinearLayout, because the cast below installs a back
      // listener on it that hides the overlay without submitting.
      view = activity.getLayoutInflater().inflate(R.layout.view_textinput, null);

      ((NoBackLinearLayout) view).setOnBackPressedListener(new NoBackLinearLayout.OnBackPressedListener()
      {
        public void onBackPressed()
        {
          dismissInput(imm);
        }
      });

      input = view.findViewById(R.id.input_edit);
      input.setImeOptions(EditorInfo.IME_ACTION_DONE);
      // Any editor action submits, not only IME_ACTION_DONE.
      input.setOnEditorActionListener(new TextView.OnEditorActionListener()
      {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
          submitText(imm);
          return true;
        }
      });

      View button = view.findViewById(R.id.input_button);
      button.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          submitText(imm);
        }
      });

      // The overlay is attached to the system content frame at full width and wrapped height, on
      // top of what the activity already shows.
      FrameLayout contentParent = activity.findViewById(android.R.id.content);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      contentParent.addView(view, layoutParams);
    }

    // Type 0 gets the same single-line plain text as the fallback branch.
    if (type == 0)
    {
      input.setInputType(InputType.TYPE_CLASS_TEXT);
      input.setTransformationMethod(singleLineMethod);
    }
    else if (type == 1)
    {
      input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      input.setTransformationMethod(passwordMethod);
    }
    else if (type == 2)
    {
      input.setInputType(InputType.TYPE_CLASS_NUMBER);
      input.setTransformationMethod(singleLineMethod);
    }
    else
    {
      input.setInputType(InputType.TYPE_CLASS_TEXT);
      input.setTransformationMethod(singleLineMethod);
    }

    input.setText(curText);
    input.setHint(hint);
    // The cursor goes after the last character; for example, curText 'abc' puts it at index 3.
    input.setSelection(input.getText().toString().length());

    view.setVisibility(View.VISIBLE);
    // Clearing focus first means requestFocus regains focus even if the field already held it.
    input.clearFocus();
    input.requestFocus();

    // If the keyboard cannot be shown right away, the window's soft input mode is set to visible
    // so that it appears instead.
    if (!imm.showSoftInput(input, 0))
    {
      Activity activity = (Activity) context;
      Window window = activity.getWindow();
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
  }
}

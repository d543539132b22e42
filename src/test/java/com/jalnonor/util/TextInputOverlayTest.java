/*
 * Shows the overlay on a MainActivity and checks its field, hint and input types, plus each way
 * out of it. The button and the IME action report the text to onNativeTextUpdated, read here as
 * the last MainActivity log line, while back and dismiss only hide the overlay. Visibility is read
 * from the EditText's parent, the overlay root.
 */
package com.jalnonor.util;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jalnonor.asuraonline.MainActivity;
import com.playpark.asura.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TextInputOverlayTest
{
  private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
  private final TextInputOverlay overlay = new TextInputOverlay();

  private EditText show(int type)
  {
    overlay.show(activity, "old", "name", type);
    // Runs any work show posted to the main thread, so the views are read in their final state.
    shadowOf(Looper.getMainLooper()).idle();
    return (EditText) activity.findViewById(R.id.input_edit);
  }

  private static String lastText()
  {
    // Returns null when nothing was logged, so a test can tell "never submitted" apart from a
    // submitted empty text.
    java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MainActivity");
    return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
  }

  @Test
  public void buttonSubmitsTypedTextAndHidesOverlay()
  {
    EditText input = show(0);
    View root = (View) input.getParent();
    assertEquals(View.VISIBLE, root.getVisibility());
    assertEquals("old", input.getText().toString());
    assertEquals("name", input.getHint().toString());
    input.setText("new text");
    activity.findViewById(R.id.input_button).performClick();
    assertEquals("onNativeTextUpdated new text", lastText());
    assertEquals(View.GONE, root.getVisibility());
  }

  @Test
  public void imeActionSubmits()
  {
    EditText input = show(0);
    // Done submits the field unchanged, so the reported text is still "old".
    input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertEquals("onNativeTextUpdated old", lastText());
  }

  @Test
  public void backKeyHidesWithoutSubmitting()
  {
    EditText input = show(0);
    // The pre-IME dispatch must return true, showing the overlay consumed back; lastText staying
    // null proves nothing was submitted.
    assertTrue(activity.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals(View.GONE, ((View) input.getParent()).getVisibility());
    assertNull(lastText());
  }

  @Test
  public void dismissHidesAndNullContextIsIgnored()
  {
    EditText input = show(0);
    // A null context is ignored, so the overlay stays visible until dismissed with the activity.
    overlay.dismiss(null);
    assertEquals(View.VISIBLE, ((View) input.getParent()).getVisibility());
    overlay.dismiss(activity);
    assertEquals(View.GONE, ((View) input.getParent()).getVisibility());
  }

  @Test
  public void typesSetInputAndSecondShowReusesView()
  {
    // Type 1 sets the password class with a password transformation; the following type 2 must
    // replace both on the same field.
    EditText password = show(1);
    assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    EditText number = show(2);
    // The second show reuses the existing EditText rather than adding another.
    assertSame(password, number);
    assertEquals(InputType.TYPE_CLASS_NUMBER, number.getInputType());
    assertFalse(number.getTransformationMethod() instanceof PasswordTransformationMethod);
  }
}

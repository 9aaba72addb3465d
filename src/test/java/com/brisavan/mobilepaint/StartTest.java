/*
 * Holds helpers that the other test classes share, plus one start-up test. launch() starts the
 * activity the manifest's launch intent names and drives it through setup. click() and pick() act
 * and then idle the main looper, so handlers that Android posts have run before any assertion.
 */
package com.brisavan.mobilepaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as the launcher does: from the manifest's launch intent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@SuppressWarnings("unchecked")
	static ActivityController<MainActivity> launch() throws Exception {
		// The class is resolved from the intent by reflection, so these tests follow whichever
		// activity the manifest declares as the launcher.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brisavan.mobilepaint");
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (ActivityController<MainActivity>) Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Idling the main looper runs work that the click posted, such as showing popups or dialogs.
	 */
	static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drags across the canvas at height y, from x 100 to 220. */
	static void stroke(DrawScreen screen, float y) {
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// DOWN is 0, MOVE is 2 and UP is 1, so x goes 100, then 220, then 160. The path
			// reaches 220 and comes back to 160.
			screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100 + 60 * action, y, 0));
		}
	}

	/** Sets the open ColorPickerDialog to the colour and presses OK; returns the colour it opened at. */
	static int pick(int color) {
		ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		// The dialog's content frame holds its LinearLayout. Inside it, children 1 to 3 are the
		// red, green and blue sliders and child 4 is OK.
		ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		SeekBar red = (SeekBar) layout.getChildAt(1), green = (SeekBar) layout.getChildAt(2), blue = (SeekBar) layout.getChildAt(3);
		// The colour is read before the sliders move, so it is the colour the dialog was opened
		// with.
		int opened = Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
		red.setProgress(Color.red(color));
		green.setProgress(Color.green(color));
		blue.setProgress(Color.blue(color));
		click(layout.getChildAt(4));
		assertFalse(dialog.isShowing());
		return opened;
	}

	@Test
	public void launcherOpensCanvasAndColumn() throws Exception {
		MainActivity activity = launch().get();
		// The app starts in portrait, with the canvas filling the frame's width.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(activity.getDrawScreen().isShown());
		assertEquals(activity.getFrameLayout().getWidth(), activity.getDrawScreen().getWidth());
		assertEquals("Tools", activity.getToolboxButton().getText().toString());
		assertEquals("Share", activity.getShareButton().getText().toString());
		assertEquals("Undo", activity.getUndoButton().getText().toString());
		assertEquals("Rotate", activity.getRotateButton().getText().toString());
		assertTrue(activity.getToolboxButton().isShown() && activity.getRotateButton().isShown());
		// The delete bin stays hidden until a text overlay is long-pressed.
		assertEquals(View.INVISIBLE, activity.getDeleteButton().getVisibility());
	}
}

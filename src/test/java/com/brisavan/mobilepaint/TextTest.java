/*
 * Tests the text overlays on MainActivity: adding them from the text popup, validating input,
 * editing an overlay by tapping it, dragging one with a long press and deleting one on the bin.
 * Helpers fill the popup and press OK, send built drag events and then idle the main looper, and
 * read the bin icon's pixel to show its state. Overlays are taken from activity.getTextViews() by
 * their index.
 */
package com.brisavan.mobilepaint;

import static com.brisavan.mobilepaint.StartTest.click;
import static com.brisavan.mobilepaint.StartTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

	private MainActivity activity;

	@Before
	public void start() throws Exception {
		activity = StartTest.launch().get();
	}

	private void openPopup() {
		click(activity.getToolboxButton());
		click(activity.getTextButton());
	}

	/**
	 * Sets both fields and presses the popup's OK button, which either adds or edits an overlay or
	 * shows a toast for invalid input.
	 */
	private void ok(String text, String size) {
		activity.getTextEditText().setText(text);
		activity.getSizeEditText().setText(size);
		click(activity.getOkButton());
	}

	private TextView overlay(int id) {
		return activity.getTextViews().get(id);
	}

	private static void drag(View view, int action, float x, float y) {
		view.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The top compound drawable, at index 1, is the bin icon. Its first pixel shows which colour
	 * the bin currently shows.
	 */
	private int bin() {
		return ((BitmapDrawable) activity.getDeleteButton().getCompoundDrawables()[1]).getBitmap().getPixel(0, 0);
	}

	@Test
	public void okAddsTheTextAsAnOverlayAtTheCentre() {
		openPopup();
		assertEquals("0", activity.getRotationSpinner().getSelectedItem());
		assertEquals(Color.BLACK, activity.getNewTextColor());
		click(activity.getNewTextColorButton());
		assertEquals(Color.WHITE, pick(Color.MAGENTA));
		assertEquals(Color.MAGENTA, ((GradientDrawable) activity.getNewTextColorButton().getBackground()).getColor().getDefaultColor());
		// Position 8 of the rotation spinner is 30 degrees.
		activity.getRotationSpinner().setSelection(8);
		activity.getNewTextLayout().findViewById(R.id.boldToggleButton).performClick();
		ok("Hello", "48");
		TextView overlay = overlay(0);
		assertEquals("Hello", overlay.getText().toString());
		assertEquals(48, overlay.getTextSize(), 0);
		assertEquals(Color.MAGENTA, overlay.getCurrentTextColor());
		assertEquals(30, overlay.getRotation(), 0);
		assertTrue(overlay.getTypeface().isBold());
		// The new overlay's top-left corner is placed at half the screen width and height.
		assertEquals(activity.getScreenWidth() / 2, overlay.getX(), 0);
		assertEquals(activity.getScreenHeight() / 2, overlay.getY(), 0);
		assertTrue(overlay.isShown());
		assertFalse(activity.getNewText().isShowing() || activity.getToolbox().isShowing());
	}

	@Test
	public void okChecksTextAndSizeAndCancelAddsNothing() {
		openPopup();
		// An empty text or a size that is not a number is refused with a toast, and the popup
		// stays open.
		ok("", "48");
		assertEquals("Please type a text", ShadowToast.getTextOfLatestToast());
		ok("Hello", "abc");
		assertEquals("Please type text size as number", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.getNewText().isShowing());
		click(activity.getCancelButton());
		assertFalse(activity.getNewText().isShowing());
		assertTrue(activity.getTextViews().isEmpty());

		// After Rotate the screen is landscape. Opening the popup switches to portrait, and both
		// Cancel and OK return to landscape.
		click(activity.getRotateButton());
		openPopup();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		click(activity.getCancelButton());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		click(activity.getTextButton());
		ok("Hello", "20");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(1, activity.getTextViews().size());
	}

	@Test
	public void tapOnOverlayEditsThatOverlayOnly() {
		// addTextView takes the text, size, colour, rotation and bold flag, as the popup's fields
		// read back below show.
		activity.addTextView("Hello", 48, Color.RED, -45, true);
		activity.addTextView("Other", 20, Color.BLUE, 0, false);
		click(overlay(0));
		assertEquals("Hello", activity.getTextEditText().getText().toString());
		assertEquals("48", activity.getSizeEditText().getText().toString());
		assertEquals(Color.RED, ((GradientDrawable) activity.getNewTextColorButton().getBackground()).getColor().getDefaultColor());
		assertEquals("-45", activity.getRotationSpinner().getSelectedItem());
		assertTrue(((ToggleButton) activity.getNewTextLayout().findViewById(R.id.boldToggleButton)).isChecked());
		ok("Bye", "30");
		assertEquals("Bye", overlay(0).getText().toString());
		assertEquals(30, overlay(0).getTextSize(), 0);
		assertEquals(Color.RED, overlay(0).getCurrentTextColor());
		assertEquals("Other", overlay(1).getText().toString());
		assertEquals(20, overlay(1).getTextSize(), 0);
		// Tapping overlay 1 and then dismissing the popup directly must not leave it as the edit
		// target; the next popup adds overlay 2.
		click(overlay(1));
		activity.getNewText().dismiss();
		openPopup();
		ok("New", "10");
		assertEquals("Other", overlay(1).getText().toString());
		assertEquals("New", overlay(2).getText().toString());
	}

	@Test
	public void longPressDragsOverlayToTheDropPoint() {
		activity.addTextView("Hello", 48, Color.RED, 0, false);
		// Idling lets the overlay get laid out before the long press.
		shadowOf(Looper.getMainLooper()).idle();
		// The long press vibrates for 50 ms, shows the bin 90 left of the screen's centre and
		// hides the overlay while it is dragged.
		overlay(0).performLongClick();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
		assertEquals(View.VISIBLE, activity.getDeleteButton().getVisibility());
		assertEquals(activity.getScreenWidth() / 2 - 90, activity.getDeleteButton().getX(), 0);
		assertEquals(View.INVISIBLE, overlay(0).getVisibility());
		DrawScreen canvas = activity.getDrawScreen();
		drag(canvas, DragEvent.ACTION_DRAG_STARTED, 0, 0);
		drag(canvas, DragEvent.ACTION_DRAG_LOCATION, 150, 300);
		drag(canvas, DragEvent.ACTION_DROP, 150, 300);
		drag(canvas, DragEvent.ACTION_DRAG_ENDED, 0, 0);
		assertEquals(View.VISIBLE, overlay(0).getVisibility());
		assertEquals(View.INVISIBLE, activity.getDeleteButton().getVisibility());
		// The drop centres the overlay on the drop point: half its width and height are taken off
		// 150, 300.
		assertEquals(150, overlay(0).getX() + overlay(0).getWidth() / 2, 0);
		assertEquals(300, overlay(0).getY() + overlay(0).getHeight() / 2, 0);
	}

	@Test
	public void dropOnTheBinDeletesTheOverlay() {
		activity.addTextView("Hello", 48, Color.RED, 0, false);
		overlay(0).performLongClick();
		View bin = activity.getDeleteButton();
		drag(bin, DragEvent.ACTION_DRAG_STARTED, 0, 0);
		drag(bin, DragEvent.ACTION_DRAG_ENTERED, 0, 0);
		// Entering the bin changes its icon colour, and exiting changes it back.
		assertEquals(0xFFF44336, bin());
		drag(bin, DragEvent.ACTION_DRAG_EXITED, 0, 0);
		assertEquals(0xFFBDBDBD, bin());
		drag(bin, DragEvent.ACTION_DRAG_ENTERED, 0, 0);
		drag(bin, DragEvent.ACTION_DROP, 0, 0);
		// Dropping on the bin removes the overlay from its parent, resets the icon, hides the bin
		// and shows a toast.
		assertNull(overlay(0).getParent());
		assertEquals(0xFFBDBDBD, bin());
		assertEquals(View.INVISIBLE, bin.getVisibility());
		assertEquals("Text deleted", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Launches MainActivity under Robolectric and checks what actually gets painted, by rendering the
 * DrawScreen into a bitmap and reading its pixels. The tests cover each stroke keeping its colour
 * and width, undo, the width and rotation spinners, both colour buttons, and picking a background
 * image through a faked gallery result. Each test starts from a fresh launch, but Memory values
 * checked here, such as the default width 25, depend on what that launch sets.
 */
package com.brisavan.mobilepaint;

import static com.brisavan.mobilepaint.StartTest.click;
import static com.brisavan.mobilepaint.StartTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Spinner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Native graphics mode gives real pixel rendering; without it, getPixel would not reflect the
 * drawn paths.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {

	private MainActivity activity;

	@Before
	public void start() throws Exception {
		activity = StartTest.launch().get();
	}

	private void stroke(float y) {
		StartTest.stroke(activity.getDrawScreen(), y);
	}

	/**
	 * The bitmap matches the view's laid-out size. Pixels that neither a stroke nor a background
	 * covers read back as 0, which is fully transparent.
	 */
	private Bitmap canvas() {
		DrawScreen screen = activity.getDrawScreen();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * setSelection delivers the selection callback through the main looper. Idling the looper runs
	 * it, so Memory has been updated before the assertions run.
	 */
	private void chooseWidth(Spinner spinner, int position) {
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The first stroke uses the default width 25, so a pixel 10 below its line (y 110) is still
	 * inside the half-width of 12.5. The second stroke uses width 5, whose half-width of 2.5
	 * leaves y 210 empty.
	 */
	@Test
	public void strokesKeepTheColourAndWidthTheyWereDrawnWith() {
		stroke(100);
		click(activity.getToolboxButton());
		chooseWidth(activity.getSpinner(), 0);
		click(activity.getColorButton());
		pick(Color.RED);
		stroke(200);
		Bitmap canvas = canvas();
		assertEquals(Color.GRAY, canvas.getPixel(150, 100));
		assertEquals(Color.GRAY, canvas.getPixel(150, 110));
		assertEquals(Color.RED, canvas.getPixel(150, 200));
		assertEquals(0, canvas.getPixel(150, 210));
	}

	@Test
	public void undoRemovesTheLastStrokeThenTheOneBefore() {
		// Undo on an empty canvas must do nothing, and so must the extra undo further down.
		click(activity.getUndoButton());
		stroke(100);
		stroke(200);
		click(activity.getUndoButton());
		assertEquals(Color.GRAY, canvas().getPixel(150, 100));
		assertEquals(0, canvas().getPixel(150, 200));
		click(activity.getUndoButton());
		click(activity.getUndoButton());
		assertEquals(0, canvas().getPixel(150, 100));
	}

	@Test
	public void spinnerSetsEachWidthAndReopensOnTheCurrentOne() {
		click(activity.getToolboxButton());
		Spinner spinner = activity.getSpinner();
		// The spinner opens at position 2, which is the default width 25.
		assertEquals(2, spinner.getSelectedItemPosition());
		float[] widths = {5, 10, 25, 40, 80};
		for (int i = 0; i < widths.length; i++) {
			// Each entry is the width written as a whole number, and choosing it stores that width
			// in Memory.
			assertEquals(String.valueOf((int) widths[i]), spinner.getItemAtPosition(i));
			chooseWidth(spinner, i);
			assertEquals(widths[i], Memory.getStrokeWidth(), 0);
		}
		click(activity.getToolboxButton());
		// Closing and reopening the toolbox keeps the last choice, position 4, which is width 80.
		click(activity.getToolboxButton());
		assertEquals(4, activity.getSpinner().getSelectedItemPosition());
	}

	@Test
	public void rotationPickLeavesTheWidthAlone() {
		click(activity.getToolboxButton());
		click(activity.getTextButton());
		// The rotation spinner for text sits in the text popup; choosing from it must not be taken
		// as a stroke-width choice.
		chooseWidth(activity.getRotationSpinner(), 0);
		assertEquals(25, Memory.getStrokeWidth(), 0);
	}

	@Test
	public void colourButtonSetsStrokeColourAndFillsItself() {
		click(activity.getToolboxButton());
		click(activity.getColorButton());
		// pick returns the colour the dialog opened at, which is the current stroke colour (gray
		// by default).
		assertEquals(Color.GRAY, pick(Color.BLUE));
		assertEquals(Color.BLUE, Memory.getColor());
		assertEquals(Color.BLUE, ((GradientDrawable) activity.getColorButton().getBackground()).getColor().getDefaultColor());
	}

	@Test
	public void backgroundColourButtonPaintsTheCanvas() {
		click(activity.getToolboxButton());
		click(activity.getBackgroundColorButton());
		// The background dialog opens at white. Pixel 5, 5 is far from any stroke, so only the
		// background shows there.
		assertEquals(Color.WHITE, pick(Color.YELLOW));
		assertEquals(Color.YELLOW, ((ColorDrawable) activity.getDrawScreen().getBackground()).getColor());
		assertEquals(Color.YELLOW, canvas().getPixel(5, 5));
	}

	private void pickImage(int width, int height) throws Exception {
		pickImage(width, height, MediaStore.Images.Media.DATA);
	}

	/**
	 * Fakes a gallery pick. It checks the pick intent and its request code, writes a green PNG of
	 * the given size, and serves it under one content URI both as a one-column cursor row and as
	 * an input stream. It then delivers RESULT_OK.
	 */
	private void pickImage(int width, int height, String column) throws Exception {
		click(activity.getToolboxButton());
		click(activity.getUploadButton());
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		assertEquals(1, request.requestCode);
		File file = File.createTempFile("picked", ".png");
		file.deleteOnExit();
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = Uri.parse("content://gallery/images/7");
		RoboCursor cursor = new RoboCursor();
		// With DATA, the cursor yields a file path. With any other column, no path column exists,
		// so the image has to be read from the stream.
		cursor.setColumnNames(Arrays.asList(column));
		cursor.setResults(new Object[][] {{file.getAbsolutePath()}});
		shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void pickedImageBecomesTheBackgroundInItsOrientation() throws Exception {
		pickImage(200, 100);
		// 200 by 100 is wider than tall, so the activity asks for landscape. 100 by 200 then asks
		// for portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(200, ((BitmapDrawable) activity.getDrawScreen().getBackground()).getBitmap().getWidth());
		assertFalse(activity.isToolboxDisplayed());
		pickImage(100, 200);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(activity.getDrawScreen().getBackground() instanceof BitmapDrawable);
		// A cloud image: the provider has no file path, only the picture's stream.
		pickImage(300, 100, MediaStore.Images.Media.DISPLAY_NAME);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(300, ((BitmapDrawable) activity.getDrawScreen().getBackground()).getBitmap().getWidth());
	}
}

/*
 * Checks whole-screen behaviour of MainActivity: the toolbox opening and closing, saving and
 * sharing the picture, failure when storage is blocked, starting a new project, rotating, the
 * interstitial ad log and German texts. Saved pictures are looked for on disk in the "Mobile
 * Paint" folder under external storage, and MediaStore inserts are read from the shadow content
 * resolver. The controller is kept so tests can compare instances across a restart or a
 * configuration change.
 */
package com.brisavan.mobilepaint;

import static com.brisavan.mobilepaint.StartTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		// The real MediaStore takes a file path from apps that target SDK 22, Robolectric's fake one
		// refuses it: the inserts are only recorded here.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
		// launch() returns the controller itself, so the activity can later be compared after New
		// or after a rotation.
		controller = StartTest.launch();
		activity = controller.get();
	}

	private void stroke() {
		StartTest.stroke(activity.getDrawScreen(), 200);
	}

	/**
	 * listFiles returns null when the folder does not exist or is not a directory; that case
	 * becomes an empty array so length checks stay simple.
	 */
	private File[] pictures() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "Mobile Paint").listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void toolsOpensToolboxAndToolsOrBackCloseIt() {
		click(activity.getToolboxButton());
		assertTrue(activity.getToolbox().isShowing());
		// The toolbox uses a different layout per orientation: portrait first, and after Rotate
		// the landscape one.
		assertEquals(R.id.toolBoxLayout, activity.getLayout().getId());
		click(activity.getToolboxButton());
		assertFalse(activity.getToolbox().isShowing());
		click(activity.getRotateButton());
		click(activity.getToolboxButton());
		assertEquals(R.id.toolBoxLayoutLandscape, activity.getLayout().getId());
		// Position 4 is width 80, so the spinner still works in the landscape toolbox.
		activity.getSpinner().setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(80, Memory.getStrokeWidth(), 0);
		click(activity.getBackButton());
		// Back must close the popup and also clear the activity's own record that the toolbox is
		// displayed.
		assertFalse(activity.getToolbox().isShowing() || activity.isToolboxDisplayed());
	}

	@Test
	public void saveWritesTheDrawingAndRegistersIt() {
		stroke();
		click(activity.getToolboxButton());
		click(activity.getSaveButton());
		File[] files = pictures();
		assertEquals(1, files.length);
		// The file name is "Paint-" followed by 8 digits, an underscore, 6 digits and ".jpg".
		assertTrue(files[0].getName().matches("Paint-\\d{8}_\\d{6}\\.jpg"));
		Bitmap picture = BitmapFactory.decodeFile(files[0].getPath());
		int[] at = new int[2];
		// The saved picture covers the whole window, so canvas point 175, 200 on the stroke is
		// shifted by the canvas's position in the window.
		activity.getDrawScreen().getLocationInWindow(at);
		int pixel = picture.getPixel(at[0] + 175, at[1] + 200);
		// Color.GRAY has 136 in each channel. JPEG compression shifts pixel values, so the check
		// allows a tolerance of 20.
		assertTrue(Math.abs(Color.red(pixel) - 136) < 20 && Math.abs(Color.blue(pixel) - 136) < 20);
		InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		assertEquals(files[0].getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("Image saved as " + files[0].getName(), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.getToolboxButton().getVisibility());
		assertEquals(View.VISIBLE, activity.getRotateButton().getVisibility());
		assertFalse(activity.isToolboxDisplayed());
	}

	@Test
	public void shareSendsTheWrittenPictureWithoutRegisteringIt() {
		// Share works straight from the main screen, even with an empty canvas.
		click(activity.getShareButton());
		File[] files = pictures();
		assertEquals(1, files.length);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals(Uri.parse("file://" + files[0].getAbsolutePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void saveAndShareOnUnwritableStorageReportNoPicture() throws Exception {
		// A plain file named "Mobile Paint" occupies the folder's path, so the folder cannot be
		// created and writing the picture fails.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Mobile Paint").createNewFile());
		click(activity.getToolboxButton());
		click(activity.getSaveButton());
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
		assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
		click(activity.getShareButton());
		// No picture was written, so no share intent is started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void newRestartsWithAnEmptyCanvasAndDefaults() {
		stroke();
		activity.addTextView("Hi", 30, Color.RED, 0, false);
		Memory.setStrokeWidth(80);
		Memory.setColor(Color.RED);
		click(activity.getToolboxButton());
		click(activity.getNewButton());
		// New recreates the activity, so the controller now holds a different instance.
		MainActivity restarted = controller.get();
		assertNotSame(activity, restarted);
		assertTrue(restarted.getTextViews().isEmpty());
		Bitmap canvas = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		restarted.getDrawScreen().draw(new Canvas(canvas));
		// Point 175, 200 lies on the old stroke, so reading 0 there shows the paths were not
		// carried over.
		assertEquals(0, canvas.getPixel(175, 200));
		// New also resets Memory to width 25 and gray.
		assertEquals(25, Memory.getStrokeWidth(), 0);
		assertEquals(Color.GRAY, Memory.getColor());
	}

	@Test
	public void rotateTogglesOrientationAndKeepsTheDrawing() {
		stroke();
		activity.addTextView("Hi", 30, Color.RED, 0, false);
		click(activity.getRotateButton());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// After the qualifier switch, the same instance is still running, so the activity was not
		// recreated and the overlay survives.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertSame(activity, controller.get());
		assertEquals(1, activity.getTextViews().size());
		click(activity.getRotateButton());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void interstitialShowsAtStartAndAfterSave() {
		// Each interstitial show writes one log line under this tag: one at launch, and one more
		// after a save.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		click(activity.getToolboxButton());
		click(activity.getSaveButton());
		assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	@Config(qualifiers = "de")
	public void germanDeviceGetsGermanTexts() {
		assertEquals("Werkzeuge", activity.getToolboxButton().getText().toString());
		assertEquals("Teilen", activity.getShareButton().getText().toString());
		assertEquals("Rotieren", activity.getRotateButton().getText().toString());
		click(activity.getToolboxButton());
		assertEquals("Bild speichern", activity.getTextViewSave().getText().toString());
		assertEquals("Strichst\u00e4rke", activity.getTextViewSpinner().getText().toString());
		assertEquals("Neues Projekt", activity.getTextViewNew().getText().toString());
		click(activity.getSaveButton());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bild gespeichert unter Paint-"));
	}
}

/*
 * Forwards each color chosen in the color picker dialog to the drawing screen as its background
 * color.
 */
package com.brisavan.mobilepaint;

public class BackgroundColorListener implements ColorPickerDialog.OnColorSelectedListener {

	private DrawScreen drawScreen;
	
	public BackgroundColorListener(DrawScreen drawScreen) {
		this.drawScreen = drawScreen;
	}

	@Override
	public void onColorSelected(int color) {
		drawScreen.setBackgroundColor(color);
		
	}

}

/*
 * Stores a color picked in the dialog as the activity's new text color, then repaints the
 * background drawable of the new-text color button with that color.
 */
package com.brisavan.mobilepaint;

import android.graphics.drawable.GradientDrawable;

public class NewTextColorPicker implements ColorPickerDialog.OnColorSelectedListener {

	private MainActivity mainActivity;
	
	public NewTextColorPicker(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onColorSelected(int color) {
		mainActivity.setNewTextColor(color);
		
        // Farbe des Buttons ändern
        GradientDrawable bgShape = (GradientDrawable)mainActivity.getNewTextColorButton().getBackground();

        bgShape.setColor(color);

	}

}

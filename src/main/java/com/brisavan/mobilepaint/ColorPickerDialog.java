/*
 * Builds a colour picker dialog in code, with a preview strip, one slider each for red, green and
 * blue, and an OK button. Every slider move rebuilds the colour from all three sliders and
 * repaints the preview. OK passes that colour to the listener and then dismisses the dialog.
 */
package com.brisavan.mobilepaint;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

/**
 * Lets the user mix a colour with a red, a green and a blue slider, starting at the given colour.
 * OK hands the colour to the listener once and closes; any other way out hands on nothing.
 */
public class ColorPickerDialog extends Dialog implements OnSeekBarChangeListener, View.OnClickListener {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}
	
	private OnColorSelectedListener listener;
	/**
	 * Holds the initial colour, alpha included, until the first slider change; from then on it
	 * comes from Color.rgb, so it is always fully opaque.
	 */
	private int color;
	private View preview;
	private SeekBar red;
	private SeekBar green;
	private SeekBar blue;
	
	public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
		super(context);
		this.listener = listener;
		this.color = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView below, because Android rejects window features that are
		// requested once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);
		
		preview = new View(getContext());
		preview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 120));
		preview.setBackgroundColor(color);
		layout.addView(preview);
		
		// The order in which views are added fixes the child indices: preview 0, red 1, green 2,
		// blue 3, OK 4. StartTest.pick finds the views by these indices.
		red = addSeekBar(layout, Color.red(color), Color.RED);
		green = addSeekBar(layout, Color.green(color), Color.GREEN);
		blue = addSeekBar(layout, Color.blue(color), Color.BLUE);
		
		Button okButton = new Button(getContext());
		okButton.setText("OK");
		okButton.setOnClickListener(this);
		layout.addView(okButton);
		
		setContentView(layout);
	}
	
	/**
	 * Each channel takes 0 to 255. The progress is set before the listener is attached, so
	 * building red does not fire onProgressChanged while green and blue are still null.
	 */
	private SeekBar addSeekBar(LinearLayout layout, int value, int tint){
		SeekBar seekBar = new SeekBar(getContext());
		seekBar.setMax(255);
		seekBar.setProgress(value);
		// mutate gives this bar its own drawable state, so one bar's tint does not carry over to
		// the other bars.
		seekBar.getProgressDrawable().mutate().setColorFilter(tint, PorterDuff.Mode.SRC_IN);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return seekBar;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Reads all three bars, whichever one moved. For example, 255, 0, 0 gives 0xFFFF0000.
		color = Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
		preview.setBackgroundColor(color);
	}

	/**
	 * Required by the listener interface; only progress changes matter here.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View view) {
		listener.onColorSelected(color);
		dismiss();
	}
}

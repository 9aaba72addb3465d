/*
 * Handles drags over the delete button. The button shows a full bin while a dragged text view is
 * over it and an empty bin once it leaves. On drop, it removes from the frame layout the text view
 * at the activity's dragged id and resets that id to -1. It then hides the delete button and shows
 * a toast, in German when the activity's language is "deu" and in English otherwise.
 */
package com.brisavan.mobilepaint;

import android.annotation.SuppressLint;
import android.view.DragEvent;
import android.view.View;
import android.widget.Toast;

@SuppressLint("NewApi")
public class DeleteTextViewOnDrag implements View.OnDragListener {

	private MainActivity mainActivity;
	
	public DeleteTextViewOnDrag(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onDrag(View v, DragEvent event) {
	        switch(event.getAction()) {
	        	case DragEvent.ACTION_DRAG_ENTERED:
	        		// passt nachher Drawables an
	        		mainActivity.getDeleteButton().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.binfull, 0, 0);
	        		break;
	        	case DragEvent.ACTION_DRAG_EXITED:
	        		mainActivity.getDeleteButton().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.binempty, 0, 0);
	        		break;
	            case DragEvent.ACTION_DROP:
	            	// passt nachher Drawables an
	            	mainActivity.getDeleteButton().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.binempty, 0, 0);
	            	
	            	// entfernt die gezogene TextView
	            	mainActivity.getFrameLayout().removeView(mainActivity.getTextViews().get(mainActivity.getDraggedId()));
	            	
	            	// setzt id wieder auf Standard
	            	mainActivity.setDraggedId(-1);

	            	// unsichtbar setzen
	            	mainActivity.getDeleteButton().setVisibility(View.INVISIBLE);
	            	
	            	// Popup
	            	if(mainActivity.getLanguage().equals("deu")) 
	            		Toast.makeText(mainActivity.getApplicationContext(), "Text gel\u00f6scht", Toast.LENGTH_LONG).show();
	            	else
			    		Toast.makeText(mainActivity.getApplicationContext(), "Text deleted", Toast.LENGTH_LONG).show();
	                break;

	        }
	        // Returning true for every action, including the drag start, keeps this view receiving
	        // the later events of the same drag.
	        return true;
	}
}

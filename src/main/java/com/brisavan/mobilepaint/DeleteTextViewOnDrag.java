package com.brisavan.mobilepaint;

import android.annotation.SuppressLint;
import android.view.DragEvent;
import android.view.View;
import android.widget.Toast;

/**
 * Drag listener for the delete button; dropping a dragged text view on it removes that view.
 */
@SuppressLint("NewApi")
public class DeleteTextViewOnDrag implements View.OnDragListener {

	private MainActivity m;
	
	public DeleteTextViewOnDrag(MainActivity m) {
		this.m = m;
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onDrag(View v, DragEvent event) {
	        switch(event.getAction()) {
	        	// Entering the button shows the full bin icon, leaving it restores the empty one.
	        	case DragEvent.ACTION_DRAG_ENTERED:
	        		// passt nachher Drawables an
	        		m.getDeleteButton().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.binfull, 0, 0);
	        		break;
	        	case DragEvent.ACTION_DRAG_EXITED:
	        		m.getDeleteButton().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.binempty, 0, 0);
	        		break;
	            case DragEvent.ACTION_DROP:
	            	// passt nachher Drawables an
	            	m.getDeleteButton().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.binempty, 0, 0);
	            	
	            	// entfernt die gezogene TextView
	            	m.getFrameLayout().removeView(m.getTextViews().get(m.getDraggedId()));
	            	
	            	// setzt id wieder auf Standard
	            	m.setDraggedId(-1);

	            	// unsichtbar setzen
	            	m.getDeleteButton().setVisibility(View.INVISIBLE);
	            	
	            	// Popup
	            	if(m.getLanguage().equals("deu")) 
	            		Toast.makeText(m.getApplicationContext(), "Text gel\u00f6scht", Toast.LENGTH_LONG).show();
	            	else
			    		Toast.makeText(m.getApplicationContext(), "Text deleted", Toast.LENGTH_LONG).show();
	                break;

	        }
	        // Returning true for every event keeps this view receiving the rest of the drag.
	        return true;
	}
}

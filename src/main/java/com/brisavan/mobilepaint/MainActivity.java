/*
 * Runs a paint screen: a DrawScreen canvas fills a FrameLayout, with a column of buttons, a hidden
 * delete target and any text overlays layered above it. Stroke width and pen color live in
 * Memory's static setters and getters, which the toolbox popup reads and writes. Text overlays are
 * plain TextViews kept in textViews, and each one's view id equals its list index, which is how
 * tap-to-edit, long-press dragging and onDrag find the overlay again. Save and share hide the
 * button column, capture the root view's drawing cache, write a JPEG to external storage, then
 * either register it with MediaStore or send it to another app. User-facing strings are German
 * when the device's ISO3 language is "deu", otherwise English.
 */
package com.brisavan.mobilepaint;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.brisavan.mobilepaint.ColorPickerDialog.OnColorSelectedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi") public class MainActivity extends Activity implements OnClickListener, OnItemSelectedListener, OnColorSelectedListener, OnDragListener, OnLongClickListener{
	
	//Für Interstitial Ads:
	private InterstitialAd interstitial;
	
	//Buttons
	private ImageButton uploadButton;
	/**
	 * The toolbox buttons are looked up again from each newly inflated toolbox, so they always
	 * point at the most recent popup. They stay null until displayToolbox first runs, and
	 * onClick's reference comparisons then just never match them.
	 */
	private ImageButton saveButton;
	private ImageButton backButton;
	private ImageButton colorButton;
	private ImageButton newButton;
	private ImageButton backgroundColorButton;
	private ImageButton textButton;
	/**
	 * Like okButton, cancelButton and toggleButton, this comes from the text popup layout and is
	 * rebound on every displayNewTextPopup call.
	 */
	private Button newTextColorButton;
	/**
	 * The four column buttons are built in code by addButtons, not inflated, and they stay the
	 * same objects for the activity's lifetime.
	 */
	private Button toolboxButton;
	private Button shareButton;
	private Button undoButton;
	private Button rotateButton;
	private Button okButton;
	private Button cancelButton;
	/**
	 * A 180 by 180 px drop target for overlays. It is invisible except while a long-pressed
	 * overlay is being dragged.
	 */
	private Button deleteButton;
	private ToggleButton toggleButton;
	
	//Textviews
	private TextView textViewSave;
	private TextView textViewUpload;
	private TextView textViewSpinner;
	private TextView textViewBack;
	private TextView textViewBackgroundColor;
	private TextView textViewNew;
	/**
	 * These two fields belong to the current text popup. OK reads the text and an integer pixel
	 * size from them.
	 */
	private EditText textEditText;
	private EditText sizeEditText;
	/**
	 * addTextView sets each overlay's id to its index at insertion. onClick, onLongClick and
	 * onDrag pass that id back into get(), so ids and indices must stay in step.
	 */
	private ArrayList<TextView> textViews;
	
	/**
	 * The stroke-width spinner lives in the toolbox and the rotation spinner in the text popup.
	 * Both report to onItemSelected, which tells them apart by reference.
	 */
	private Spinner spinner;
	private Spinner rotationSpinner;
	
	/**
	 * Name of the most recently written file, shown in the success toast.
	 */
	private String fname;
	
	private FileOutputStream outputStream;
	
	/**
	 * Both popups are created anew each time they are shown, so these fields hold the latest
	 * instance, or null before the first one.
	 */
	private PopupWindow toolbox;
	private PopupWindow newText;
	
	private View layout;
	private View newTextLayout;
	
	private FrameLayout frameLayout;
	
	private DrawScreen drawScreen;
	
	//true if toolbox is displayed
	private boolean isToolboxDisplayed;
	
	//Displays app texts in german or english
	private String language;
	
	//true if orientation changed by using new text
	private boolean orientationChanged;
	
	//size of the screen (smartphone/tablet)
	private int screenWidth;
	/**
	 * Measured once in onCreate while portrait is requested. Landscape layouts elsewhere use these
	 * two values swapped instead of measuring again.
	 */
	private int screenHeight;
	
	//actual position of a dragged view (delete view, text view) in the framelayout
	private int dragX;
	/**
	 * Last pointer position reported over the canvas during a drag. ACTION_DRAG_ENDED centres the
	 * overlay on it.
	 */
	private int dragY;
	
	//ID of the currently dragged, edited or created textview
	private int draggedId;
	/**
	 * selectedId is -1 when the text popup creates a new overlay, otherwise the index of the
	 * overlay being edited. draggedId is set by onLongClick.
	 */
	private int selectedId;
	
	/**
	 * Color that OK applies to the overlay. It is reset to black for a new overlay or copied from
	 * the edited one, and setNewTextColor changes it.
	 */
	private int newTextColor;
	
	private ColorPickerDialog colorPicker;
	private ColorPickerDialog colorPickerBackground;
	private ColorPickerDialog colorPickerNewText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// recreate() from the New button runs this method again, so a new project is back in
		// portrait with stroke 25, gray pen, no overlays and a fresh canvas.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// A three-letter code such as "deu" or "eng". Every string choice in this class compares
		// it only to "deu".
		language = Locale.getDefault().getISO3Language();
		textViews = new ArrayList<TextView>();
		isToolboxDisplayed = false;
		selectedId = -1;
		newTextColor = Color.BLACK;
		// 25 matches stroke-spinner index 2, so the toolbox opens showing the width actually in
		// use.
		Memory.setStrokeWidth(25);
		Memory.setColor(Color.GRAY);
		drawScreen = new DrawScreen(getApplicationContext(), null);
		frameLayout = (FrameLayout)findViewById(R.id.mainLayout);
		
		// This must run before addButtons, because the delete button's initial X is derived from
		// screenWidth.
		getScreenSize();
		// The canvas is added first, so the FrameLayout draws every later child (buttons and
		// overlays) on top of it.
		frameLayout.addView(drawScreen);

		addButtons();
		
		// The canvas is the drop surface for overlay drags. Its DRAG_LOCATION, DROP and DRAG_ENDED
		// events come to onDrag.
		drawScreen.setOnDragListener(this);
		
		//Für Interstitial Ads:
		showAd();
	}
	
	public void showAd(){
		// Each call builds a new interstitial. The listener shows it as soon as it finishes
		// loading, so an ad can appear at startup and again after each save.
		interstitial = new InterstitialAd(getApplicationContext());
		interstitial.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded(){
				displayInterstitial();
			}
		});
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		interstitial.loadAd(adRequestBuilder.build());
	}
	
	public void displayInterstitial() {
		//Für die Einblendung der Anzeige
		if (interstitial.isLoaded()) {
			interstitial.show();
	    }
	}
	
	@SuppressLint("NewApi") public void addButtons(){
		
		// The vertical column sits at the top-left corner and spans the full height. Its children
		// are centred horizontally and stacked in the order they are added below.
		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		buttonLayout.setX(0);
		buttonLayout.setY(0);
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		toolboxButton = new Button(this);
		toolboxButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		toolboxButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.settings, 0, 0);
		toolboxButton.setBackgroundColor(Color.TRANSPARENT);
		toolboxButton.setOnClickListener(this);
		if(language.equals("deu")){
			toolboxButton.setText("Werkzeuge");
		}else{
			toolboxButton.setText("Tools");
		}
		
		shareButton = new Button(this);
		shareButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		shareButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.share2, 0, 0);
		shareButton.setBackgroundColor(Color.TRANSPARENT);
		shareButton.setOnClickListener(this);
		if(language.equals("deu")){
			shareButton.setText("Teilen");
		}else{
			shareButton.setText("Share");
		}

		undoButton = new Button(this);
		undoButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		undoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.undo, 0, 0);
		undoButton.setBackgroundColor(Color.TRANSPARENT);
		undoButton.setOnClickListener(this);
		if(language.equals("deu")){
			undoButton.setText("Undo");
		}else{
			undoButton.setText("Undo");
		}
		
		//rotateButton dreht nur die ganze App!!!
		rotateButton = new Button(this);
		rotateButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		rotateButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rotate, 0, 0);
		rotateButton.setBackgroundColor(Color.TRANSPARENT);
		rotateButton.setOnClickListener(this);
		if(language.equals("deu")){
			rotateButton.setText("Rotieren");
		}else{
			rotateButton.setText("Rotate");
		}
		
		deleteButton = new Button(this);
		// The size is in raw pixels. showDeleteButton's offset of 90 is half of this width.
		deleteButton.setLayoutParams(new LayoutParams(180, 180));
		deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.binempty, 0, 0);
		// Initial X is the centre minus the full width, e.g. 540 - 180 = 360 on a 1080 px wide
		// screen. showDeleteButton sets X again before the button is ever shown.
		deleteButton.setX(screenWidth/2-deleteButton.getLayoutParams().width);
		deleteButton.setY(0);
		deleteButton.setBackgroundColor(Color.TRANSPARENT);
		// Drops on this button go to DeleteTextViewOnDrag, not to onDrag, which handles drops on
		// the canvas.
		deleteButton.setOnDragListener(new DeleteTextViewOnDrag(this));
		deleteButton.setVisibility(View.INVISIBLE);
		
		
		// The column is added after the canvas and before any overlay, so later overlays can cover
		// the buttons.
		frameLayout.addView(buttonLayout);
		buttonLayout.addView(toolboxButton);
		buttonLayout.addView(shareButton);
		buttonLayout.addView(undoButton);
		buttonLayout.addView(rotateButton);
		frameLayout.addView(deleteButton);
		
	}
	
	@SuppressLint("NewApi") public void getScreenSize(){
		
	    Display display = getWindowManager().getDefaultDisplay();
	    
	    Point size = new Point();
	    // Fills size with the display's pixel dimensions in whatever orientation is current when
	    // this is called.
	    display.getSize(size);
	    screenWidth = size.x;
	    screenHeight = size.y;
		
	}
	 
	public void selectImageFromGallery(){
		
		Intent i = new Intent(Intent.ACTION_PICK);

		i.setType("image/*");

		// Request code 1 is the case onActivityResult handles. A cancelled pick arrives with a
		// result other than RESULT_OK and changes nothing.
		startActivityForResult(i, 1);
		
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
	    
	    switch(requestCode) { 
	    
	    case 1: if(resultCode == RESULT_OK){  
	              Uri selectedImage = imageReturnedIntent.getData();
	              // Asks the provider for a local file path through the DATA column.
	              String[] filePathColumn = {MediaStore.Images.Media.DATA};		      
	              Cursor cursor = getContentResolver().query(
	                               selectedImage, filePathColumn, null, null, null);
	              cursor.moveToFirst();		      
	              int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	              // When the provider has no DATA column the index is -1 and filePath is null, so
	              // decodeFile returns null and the stream fallback below is used.
	              String filePath = columnIndex == -1 ? null : cursor.getString(columnIndex);
	              cursor.close();		      
	              Bitmap background = BitmapFactory.decodeFile(filePath);
	              // A provider without a local file, such as a cloud gallery, is read through its stream.
	              if(background == null){
	            	  try {
	            		  InputStream inputStream = getContentResolver().openInputStream(selectedImage);
	            		  background = BitmapFactory.decodeStream(inputStream);
	            		  inputStream.close();
	            	  } catch (IOException e) {
	            		  e.printStackTrace();
	            	  }
	              }
	              // If neither path yields a bitmap, the background and orientation are left
	              // unchanged.
	              if(background == null) break;
	              // The orientation follows the picture's shape: 4000x3000 requests landscape,
	              // while 3000x4000 or a square requests portrait.
	              if(background.getWidth()>background.getHeight()){
	              	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	              }else{
	            	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	              }
	              // A BitmapDrawable set as a view background is stretched to the canvas bounds,
	              // so the picture's aspect ratio is not kept.
	              drawScreen.setBackgroundDrawable(new BitmapDrawable(background));
	              closeToolbox();
	              }
	            break; 
	    } 
	}
	
	//Add a text view to the frame layout and remember it in textViews
	public void addTextView(String text, int size, int c, float rotation, boolean isBold){
		
		TextView textView = new TextView(this);
		textView.setText(text);
		// The size is in pixels, not scaled units. displayNewTextPopup prefills getTextSize(),
		// which is also pixels, so an edit round-trips the same number.
		textView.setTextSize(COMPLEX_UNIT_PX, size);
		textView.setTextColor(c);
		textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView.setOnLongClickListener(this);
		textView.setOnClickListener(this);
		
		if(isBold){
			textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD); 
		}else{
			textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		}

		// In landscape, also while the text popup holds portrait for it, the stored portrait width
		// and height are swapped. For 1080x1920 the landscape centre is x = 960, y = 540.
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !orientationChanged){
			// The overlay's top-left corner, not its centre, lands at the screen centre, because
			// its width is not known until layout.
			textView.setY(screenHeight/2);
			textView.setX(screenWidth/2);
		}else{
			textView.setY(screenWidth/2);
			textView.setX(screenHeight/2);
		}
		
		// The id is assigned before the add, so it equals the new index; the third overlay gets id
		// 2.
		textView.setId(textViews.size());
		textViews.add(textView);
		
		textView.setRotation(rotation);
		
		// Added last, so the new overlay is drawn above the canvas, the buttons and earlier
		// overlays.
		frameLayout.addView(textView);
		
	}
	
	public void correctTextViewPosition(){
		
		// This centres the newest overlay on its measured size. On a 1080x1920 screen a 200x60
		// view moves to x = 440, y = 930. It needs at least one overlay and only helps after
		// layout, when getWidth and getHeight are non-zero.
		textViews.get(textViews.size()-1).setX(screenWidth/2-textViews.get(textViews.size()-1).getWidth()/2);
		textViews.get(textViews.size()-1).setY(screenHeight/2-textViews.get(textViews.size()-1).getHeight()/2);
		
	}
	
	public void displayToolbox(){
		
		int spinnerSelection = 0;
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
		
		// Portrait popup: 90% by 70% of the screen, e.g. 972x1344 on 1080x1920.
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			 layout = inflater.inflate(R.layout.toolbox, (ViewGroup) findViewById(R.id.toolBoxLayout));
			 toolbox = new PopupWindow(layout, (int)(screenWidth*0.9), (int)(screenHeight*0.7), true);
		}
		
		// Landscape swaps the stored dimensions, e.g. 0.85 * 1920 = 1632 wide and 0.95 * 1080 =
		// 1026 tall on the same device.
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			 layout = inflater.inflate(R.layout.toolboxlandscape, (ViewGroup) findViewById(R.id.toolBoxLayoutLandscape));
			 toolbox = new PopupWindow(layout, (int)(screenHeight*0.85), (int)(screenWidth*0.95), true);
		}
		
		// Together with the focusable flag passed above, a touch outside dismisses the popup.
		// isToolboxDisplayed is not cleared in that case.
		toolbox.setOutsideTouchable(true);

		uploadButton = (ImageButton) layout.findViewById(R.id.uploadButton);
		uploadButton.setOnClickListener(this);
		
		saveButton = (ImageButton) layout.findViewById(R.id.saveButton);
		saveButton.setOnClickListener(this);
		
		spinner = (Spinner)layout.findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(this);
		
		// This is the inverse of onItemSelected's mapping. A width not in the list of five leaves
		// index 0.
		if(Memory.getStrokeWidth() == 5) spinnerSelection = 0;
		if(Memory.getStrokeWidth() == 10) spinnerSelection = 1;
		if(Memory.getStrokeWidth() == 25) spinnerSelection = 2;
		if(Memory.getStrokeWidth() == 40) spinnerSelection = 3;
		if(Memory.getStrokeWidth() == 80) spinnerSelection = 4;
		
		spinner.setSelection(spinnerSelection);
		
		backButton = (ImageButton) layout.findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		
		colorButton = (ImageButton) layout.findViewById(R.id.colorButton);
		colorButton.setOnClickListener(this);
		
		// The color button's background has to be a GradientDrawable shape, or this cast fails.
		// Tinting it shows the current pen color.
		GradientDrawable bgShape = (GradientDrawable) colorButton.getBackground();
		bgShape.setColor(Memory.getColor());
		
		newButton = (ImageButton) layout.findViewById(R.id.newButton);
		newButton.setOnClickListener(this); 
		
		backgroundColorButton = (ImageButton) layout.findViewById(R.id.backgroundColorButton);
		backgroundColorButton.setOnClickListener(this);
		
		textButton = (ImageButton) layout.findViewById(R.id.textButton);
		textButton.setOnClickListener(this);
		
		// Shown before the German labels are applied. The later setText calls still update the
		// visible popup.
		toolbox.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		// Only German rewrites the labels. The English text comes from the layout resources.
		if(language.equals("deu")){
			textViewSave = (TextView) layout.findViewById(R.id.textViewSave);
			textViewSave.setText("Bild speichern");
			textViewUpload = (TextView) layout.findViewById(R.id.textViewUpload);
			textViewUpload.setText("Hintergrundbild");
			textViewSpinner = (TextView) layout.findViewById(R.id.textViewSpinner);
			textViewSpinner.setText("Strichstärke");
			textViewBack = (TextView) layout.findViewById(R.id.textViewBack);
			textViewBack.setText("Zurück");
			textViewNew = (TextView) layout.findViewById(R.id.textViewNew);
			textViewBackgroundColor = (TextView) layout.findViewById(R.id.textViewBackgroundColor);
			textViewBackgroundColor.setText("Hintergrundfarbe");
			textViewNew.setText("Neues Projekt");
		}
		
		isToolboxDisplayed = true;
		
	}
	
	/**
	 * Opens a full-screen text editor. The id is -1 for a new overlay, otherwise the index of the
	 * overlay to prefill; it becomes selectedId, which OK reads. It forces portrait and records
	 * that in orientationChanged, so OK or Cancel can return to landscape.
	 */
	public void displayNewTextPopup(int id){
		
		// Every later OK or Cancel reads this, so it must be set before the popup becomes visible.
		selectedId = id;
		orientationChanged = false;
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// orientationChanged stays false when the screen was already in portrait, so OK and Cancel
		// leave the orientation alone in that case.
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			orientationChanged = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		newTextLayout = inflater.inflate(R.layout.text, (ViewGroup) findViewById(R.id.textLayout));
		
		okButton = (Button) newTextLayout.findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
		
		cancelButton = (Button) newTextLayout.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
		
		textEditText = (EditText) newTextLayout.findViewById(R.id.editTextText);
		sizeEditText = (EditText) newTextLayout.findViewById(R.id.editTextTextSize);
		
		rotationSpinner = (Spinner) newTextLayout.findViewById(R.id.rotationSpinner);
		rotationSpinner.setOnItemSelectedListener(this);
		
		newTextColorButton = (Button) newTextLayout.findViewById(R.id.newTextColorButton);
		newTextColorButton.setOnClickListener(this);
		
		toggleButton = (ToggleButton) newTextLayout.findViewById(R.id.boldToggleButton);
		
		if(id != -1){
			
			textEditText.setText(textViews.get(id).getText());
			// The size is formatted with no decimals, e.g. 48.0 becomes "48", so OK's
			// Integer.parseInt accepts it unchanged.
			sizeEditText.setText(String.format("%.0f",textViews.get(id).getTextSize()));
			GradientDrawable bgShape = (GradientDrawable) newTextColorButton.getBackground();
			bgShape.setColor(textViews.get(id).getCurrentTextColor());
			newTextColor = textViews.get(id).getCurrentTextColor();
			if(textViews.get(id).getTypeface().isBold()){
				toggleButton.setChecked(true);
			}else{
				toggleButton.setChecked(false);
			}
			
			// Each spinner entry is parsed as a float and compared with the overlay's rotation. If
			// none matches, the spinner keeps its default selection.
			for(int i = 0; i < rotationSpinner.getAdapter().getCount() ; i++){
				if(textViews.get(id).getRotation() == Float.parseFloat(rotationSpinner.getAdapter().getItem(i).toString())){
					rotationSpinner.setSelection(i);
					break;
				}
			}
			
		}else{
			// A new overlay starts at spinner entry 6, in black, not bold.
			rotationSpinner.setSelection(6);
			newTextColor = Color.BLACK;
			GradientDrawable bgShape = (GradientDrawable) newTextColorButton.getBackground();
			bgShape.setColor(newTextColor);
			toggleButton.setChecked(false);
		}
		
		// The popup covers the whole screen at the stored portrait size, matching the portrait
		// forced above.
		newText = new PopupWindow(newTextLayout, screenWidth, screenHeight, true);
		newText.showAtLocation(newTextLayout, Gravity.CENTER, 0, 0);
		
	}
	
	public void closeToolbox(){
		
		// The flag makes repeat calls harmless and avoids touching toolbox before it has ever been
		// created.
		if(isToolboxDisplayed){

			isToolboxDisplayed = false;
			toolbox.dismiss();
		}
		
	}
	
	private String saveImage(Bitmap finalBitmap, boolean showToast, boolean share) { 
		 
		// fpath stays empty unless the whole write succeeds. Callers treat an empty return as
		// failure.
		outputStream = null;
		String fpath = "";
		

		// Names have one-second resolution in day-month-year_hour-minute-second form. A second
		// save within the same second replaces the first file, which is deleted below.
		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());

		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/Mobile Paint");
		myDir.mkdirs();
		fname = "Paint-"+ timeStamp +".jpg";
		
		File file = new File (myDir, fname);
		if (file.exists ()) file.delete ();
		try {
		       outputStream = new FileOutputStream(file);
		       // JPEG at quality 90. Any transparency in the captured bitmap is lost in this
		       // format.
		       finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
		       outputStream.flush();
		       outputStream.close();
		       
		       // Reached only after compress, flush and close all succeed.
		       fpath = file.getAbsolutePath();
		       
		} catch (Exception e) {
		       e.printStackTrace();
		}
		
		finally {
			// Closing a FileOutputStream that is already closed does nothing, so the success path
			// is unaffected.
			try {
				if(outputStream != null){
					outputStream.close();
				}
			} catch (IOException e) {			
				e.printStackTrace();
			}
		
		}
		// Only a plain save registers the file with the gallery. A share writes the same kind of
		// file without registering it.
		if(!share && fpath.length() > 0){
			addImageToGallery(file.getAbsolutePath(), getApplicationContext());
		}
		if(showToast && fpath.length() == 0){
			if(language.equals("deu")){
				Toast.makeText(getApplicationContext(), "Bild konnte nicht gespeichert werden", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
			}
		}else if(showToast){
			if(language.equals("deu")){
				Toast.makeText(getApplicationContext(), "Bild gespeichert unter "+fname, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(), "Image saved as "+fname, Toast.LENGTH_LONG).show();
			}
		}
		
		return fpath;
	}
	
	public void addImageToGallery(final String filePath, final Context context) {

	    ContentValues values = new ContentValues();

	    values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
	    values.put(Images.Media.MIME_TYPE, "image/jpeg");
	    values.put(MediaStore.MediaColumns.DATA, filePath);

	    // Adds a MediaStore row pointing at the file through its DATA path, so gallery apps can
	    // list it.
	    context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	public void share(String tpath){
		
		// An empty path means the picture could not be written.
		if(tpath.length() == 0) return;
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+tpath));
		try {
		    // If no app handles ACTION_SEND, the exception is caught and nothing happens.
		    startActivity(share);
		} catch (ActivityNotFoundException ex) {

		}
	}
	
	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int selectedItem,
			long id) {
		
		// The text popup's rotation spinner shares this listener; only the stroke-width spinner sets the width.
		if(parent != spinner) return;
		// Spinner index to stroke width: 0→5, 1→10, 2→25, 3→40, 4→80.
		if(selectedItem == 0) Memory.setStrokeWidth(5);
		if(selectedItem == 1) Memory.setStrokeWidth(10);
		if(selectedItem == 2) Memory.setStrokeWidth(25);
		if(selectedItem == 3) Memory.setStrokeWidth(40);
		if(selectedItem == 4) Memory.setStrokeWidth(80);
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		
		
	}

	@SuppressLint("NewApi") @Override
	public void onClick(View view) {
		// The checks are independent ifs, not else-ifs. Each button is a distinct object, so at
		// most one matches, and a field that is still null never matches a real view.
		if(view == uploadButton){
			selectImageFromGallery();
		}
		if(view == saveButton){
			//For Interstitial Ads:
			showAd();
			// The column is hidden so it does not appear in the captured image. The delete button
			// is already invisible outside drags.
			toolboxButton.setVisibility(Button.INVISIBLE);
			shareButton.setVisibility(Button.INVISIBLE);
			undoButton.setVisibility(Button.INVISIBLE);
			rotateButton.setVisibility(Button.INVISIBLE);
			// The root view's drawing cache captures everything on screen, including overlays.
			// Caching stays enabled after this.
			View rootView = frameLayout.getRootView();
			rootView.setDrawingCacheEnabled(true);
			rootView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			saveImage(rootView.getDrawingCache(),true, false);
			toolboxButton.setVisibility(Button.VISIBLE);
			shareButton.setVisibility(Button.VISIBLE);
			undoButton.setVisibility(Button.VISIBLE);
			rotateButton.setVisibility(Button.VISIBLE);
			if(isToolboxDisplayed){
				closeToolbox();
			}
		}
		if(view == shareButton){
			toolboxButton.setVisibility(Button.INVISIBLE);
			shareButton.setVisibility(Button.INVISIBLE);
			undoButton.setVisibility(Button.INVISIBLE);
			rotateButton.setVisibility(Button.INVISIBLE);
			View rootView = frameLayout.getRootView();
			rootView.setDrawingCacheEnabled(true);
			rootView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			// share() returns at once if saveImage reports failure with an empty path.
			share(saveImage(rootView.getDrawingCache(),false, true));
			toolboxButton.setVisibility(Button.VISIBLE);
			shareButton.setVisibility(Button.VISIBLE);
			undoButton.setVisibility(Button.VISIBLE);
			rotateButton.setVisibility(Button.VISIBLE);
		}
		if(view == backButton){
			if(isToolboxDisplayed){
				closeToolbox();
			}
		}
		if(view == colorButton){
			colorPicker = new ColorPickerDialog(this, Memory.getColor(), this);
			colorPicker.show();
		}
		if(view == undoButton){
			drawScreen.undo();
		}
		if(view == newButton){
			// Recreating the activity discards the drawing, the overlays and the background, then
			// runs onCreate again.
			recreate();
		}
		if(view == backgroundColorButton){
			// The background picker opens preset to white. The chosen color goes straight to
			// drawScreen through BackgroundColorListener.
			colorPickerBackground = new ColorPickerDialog(this, Color.WHITE, new BackgroundColorListener(drawScreen));
			colorPickerBackground.show();
		}
		if(view == newTextColorButton){
			colorPickerNewText = new ColorPickerDialog(this, Color.WHITE, new NewTextColorPicker(this));
			colorPickerNewText.show();
		}
		if(view == toolboxButton){
			if(isToolboxDisplayed){
				closeToolbox();	
			}else{
				displayToolbox();
			}
		}
		if(view == rotateButton){
			// Anything other than landscape, including the initial portrait, switches to
			// landscape.
			if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		if(view == textButton){
			displayNewTextPopup(-1);
		}
		if(view == okButton){
			boolean text = false;
			boolean size = false;
			
			// Validation: the text must be non-empty, then the size must parse as an int. For
			// "abc" a toast appears and the popup stays open with its fields kept.
			if(textEditText.getText().toString().length() > 0) text = true;
			if(textEditText.getText().toString().length() > 0){
				try{
					Integer.parseInt(sizeEditText.getText().toString());
					size = true;
				}catch(Exception e){
					if(language.equals("deu")){
						Toast.makeText(getApplicationContext(), "Bitte Textgröße als Nummer angeben", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getApplicationContext(), "Please type text size as number", Toast.LENGTH_LONG).show();
					}
				}
			}else{
				if(language.equals("deu")){
					Toast.makeText(getApplicationContext(), "Bitte Text eingeben", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getApplicationContext(), "Please type a text", Toast.LENGTH_LONG).show();
				}
			}
			if(text && size){
				// Editing changes the existing TextView in place, so its position and id stay the
				// same.
				if(selectedId != -1){
					textViews.get(selectedId).setText(textEditText.getText().toString());
					textViews.get(selectedId).setTextSize(COMPLEX_UNIT_PX,Integer.parseInt(sizeEditText.getText().toString()));
					textViews.get(selectedId).setTextColor(newTextColor);
					textViews.get(selectedId).setRotation(Float.parseFloat(rotationSpinner.getSelectedItem().toString()));
					if(toggleButton.isChecked()){
						textViews.get(selectedId).setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD); 
					}else{
						textViews.get(selectedId).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
					}
					selectedId = -1;
				}else{
					boolean isBold = false;
					if(toggleButton.isChecked()){
						isBold = true;
					}
					// A new overlay keeps selectedId at -1, so the next OK with a fresh popup also
					// creates one.
					addTextView(textEditText.getText().toString(), Integer.parseInt(sizeEditText.getText().toString()),newTextColor, Float.parseFloat(rotationSpinner.getSelectedItem().toString()), isBold);
				}
				newText.dismiss();
				// The text button sits inside the toolbox, so the toolbox is closed after a
				// confirmed text as well.
				closeToolbox();
				// Restores the landscape mode that displayNewTextPopup switched away from.
				if(orientationChanged) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		if(view == cancelButton){
			newText.dismiss();
			selectedId = -1;
			if(orientationChanged) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The exact class match accepts only plain TextViews, which here are the overlays. Buttons
		// extend TextView but are excluded, and the overlay's id leads back to its list entry.
		if(view.getClass().equals(TextView.class)){
			displayNewTextPopup(view.getId());
		}
	}

	public void changeColorButtonColor(int c){
		// colorButton is null until the toolbox has been shown once. The picker that calls this is
		// opened from that same button.
		GradientDrawable bgShape = (GradientDrawable) colorButton.getBackground();
		bgShape.setColor(c);
	}
	
	@Override
	public void onColorSelected(int c) {

		// The new color goes to the shared Memory state that drawing uses, and then to the swatch.
		Memory.setColor(c);
		changeColorButtonColor(c);
		
	}
	
	@SuppressLint("NewApi") @Override
	public boolean onDrag(View view, DragEvent event) {
		
		switch(event.getAction()){
		
			case DragEvent.ACTION_DRAG_LOCATION:
				// Updated continuously while a drag moves over the canvas. These values are used
				// when the drag ends.
				dragX = (int) event.getX();
				dragY = (int) event.getY();
				break;
				
			case DragEvent.ACTION_DROP:
				deleteButton.setVisibility(View.INVISIBLE);
				// A drop on the canvas shows the overlay again, after onLongClick hid it.
				textViews.get(draggedId).setVisibility(View.VISIBLE);
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				try{
					// Centres the overlay on the last canvas position: a drop at (500, 800) puts a
					// 200x60 view at (400, 770).
					textViews.get(draggedId).setX(dragX-textViews.get(draggedId).getWidth()/2);
					textViews.get(draggedId).setY(dragY-textViews.get(draggedId).getHeight()/2);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
		
		}
		
		// Returning true keeps the canvas receiving the rest of the drag's events.
		return true;
	}
	
	public void showDeleteButton(){
		
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			// Centres the 180 px button: 540 - 90 = 450 on a 1080 px wide portrait screen. In
			// landscape it uses the stored height, e.g. 960 - 90 = 870 on a 1080x1920 device.
			deleteButton.setX(screenWidth/2-90);
		}else{
			deleteButton.setX(screenHeight/2-90);
		}
		deleteButton.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onLongClick(View v) {
		((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
		// Recorded before startDrag, because onDrag looks the overlay up by this id.
		draggedId = v.getId();
        ClipData data = ClipData.newPlainText("", "");
        DragShadowBuilder shadowBuilder = new DragShadowBuilder(v);
        // The overlay view itself is passed as local state, and the shadow is a copy of how it
        // looks.
        v.startDrag(data, shadowBuilder, v, 0);
        showDeleteButton();
        // Hiding the original leaves only the shadow visible. A drop on the canvas makes it
        // visible again.
        v.setVisibility(View.INVISIBLE);
		return false;
	}

	/**
	 * The accessors below only swap field references. Setting a view here does not add it to or
	 * remove it from frameLayout.
	 */
	public int getNewTextColor() {
		return newTextColor;
	}

	public void setNewTextColor(int newTextColor) {
		this.newTextColor = newTextColor;
	}

	public Button getNewTextColorButton() {
		return newTextColorButton;
	}

	public void setNewTextColorButton(Button newTextColorButton) {
		this.newTextColorButton = newTextColorButton;
	}

	public Button getDeleteButton() {
		return deleteButton;
	}

	public void setDeleteButton(Button deleteButton) {
		this.deleteButton = deleteButton;
	}

	public ImageButton getUploadButton() {
		return uploadButton;
	}

	public void setUploadButton(ImageButton uploadButton) {
		this.uploadButton = uploadButton;
	}

	public ImageButton getSaveButton() {
		return saveButton;
	}

	public void setSaveButton(ImageButton saveButton) {
		this.saveButton = saveButton;
	}

	public ImageButton getBackButton() {
		return backButton;
	}

	public void setBackButton(ImageButton backButton) {
		this.backButton = backButton;
	}

	public ImageButton getColorButton() {
		return colorButton;
	}

	public void setColorButton(ImageButton colorButton) {
		this.colorButton = colorButton;
	}

	public ImageButton getNewButton() {
		return newButton;
	}

	public void setNewButton(ImageButton newButton) {
		this.newButton = newButton;
	}

	public ImageButton getBackgroundColorButton() {
		return backgroundColorButton;
	}

	public void setBackgroundColorButton(ImageButton backgroundColorButton) {
		this.backgroundColorButton = backgroundColorButton;
	}

	public ImageButton getTextButton() {
		return textButton;
	}

	public void setTextButton(ImageButton textButton) {
		this.textButton = textButton;
	}

	public TextView getTextViewSave() {
		return textViewSave;
	}

	public void setTextViewSave(TextView textViewSave) {
		this.textViewSave = textViewSave;
	}

	public TextView getTextViewUpload() {
		return textViewUpload;
	}

	public void setTextViewUpload(TextView textViewUpload) {
		this.textViewUpload = textViewUpload;
	}

	public TextView getTextViewSpinner() {
		return textViewSpinner;
	}

	public void setTextViewSpinner(TextView textViewSpinner) {
		this.textViewSpinner = textViewSpinner;
	}

	public TextView getTextViewBack() {
		return textViewBack;
	}

	public void setTextViewBack(TextView textViewBack) {
		this.textViewBack = textViewBack;
	}

	public TextView getTextViewNew() {
		return textViewNew;
	}

	public void setTextViewNew(TextView textViewNew) {
		this.textViewNew = textViewNew;
	}

	public TextView getTextViewBackgroundColor() {
		return textViewBackgroundColor;
	}

	public void setTextViewBackgroundColor(TextView textViewBackgroundColor) {
		this.textViewBackgroundColor = textViewBackgroundColor;
	}

	public Button getToolboxButton() {
		return toolboxButton;
	}

	public void setToolboxButton(Button toolboxButton) {
		this.toolboxButton = toolboxButton;
	}

	public Button getShareButton() {
		return shareButton;
	}

	public void setShareButton(Button shareButton) {
		this.shareButton = shareButton;
	}

	public Button getUndoButton() {
		return undoButton;
	}

	public void setUndoButton(Button undoButton) {
		this.undoButton = undoButton;
	}

	public Button getRotateButton() {
		return rotateButton;
	}

	public void setRotateButton(Button rotateButton) {
		this.rotateButton = rotateButton;
	}

	public Button getOkButton() {
		return okButton;
	}

	public void setOkButton(Button okButton) {
		this.okButton = okButton;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(Button cancelButton) {
		this.cancelButton = cancelButton;
	}

	public PopupWindow getToolbox() {
		return toolbox;
	}

	public void setToolbox(PopupWindow toolbox) {
		this.toolbox = toolbox;
	}

	public PopupWindow getNewText() {
		return newText;
	}

	public void setNewText(PopupWindow newText) {
		this.newText = newText;
	}

	public FrameLayout getFrameLayout() {
		return frameLayout;
	}

	public void setFrameLayout(FrameLayout frameLayout) {
		this.frameLayout = frameLayout;
	}

	public View getNewTextLayout() {
		return newTextLayout;
	}

	public void setNewTextLayout(View newTextLayout) {
		this.newTextLayout = newTextLayout;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * screenWidth and screenHeight feed every later centring and popup-size calculation, so
	 * changing them moves the overlays and popups placed afterwards.
	 */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public int getDragX() {
		return dragX;
	}

	public void setDragX(int dragX) {
		this.dragX = dragX;
	}

	public int getDragY() {
		return dragY;
	}

	public void setDragY(int dragY) {
		this.dragY = dragY;
	}

	public DrawScreen getDrawScreen() {
		return drawScreen;
	}

	public void setDrawScreen(DrawScreen drawScreen) {
		this.drawScreen = drawScreen;
	}

	public FileOutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(FileOutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public boolean isToolboxDisplayed() {
		return isToolboxDisplayed;
	}

	/**
	 * closeToolbox trusts this flag. Setting it true while toolbox is null makes the next close
	 * fail.
	 */
	public void setToolboxDisplayed(boolean isToolboxDisplayed) {
		this.isToolboxDisplayed = isToolboxDisplayed;
	}

	public boolean isOrientationChanged() {
		return orientationChanged;
	}

	public void setOrientationChanged(boolean orientationChanged) {
		this.orientationChanged = orientationChanged;
	}

	public Spinner getSpinner() {
		return spinner;
	}

	public void setSpinner(Spinner spinner) {
		this.spinner = spinner;
	}

	public Spinner getRotationSpinner() {
		return rotationSpinner;
	}

	public void setRotationSpinner(Spinner rotationSpinner) {
		this.rotationSpinner = rotationSpinner;
	}

	public View getLayout() {
		return layout;
	}

	public void setLayout(View layout) {
		this.layout = layout;
	}

	public ColorPickerDialog getColorPicker() {
		return colorPicker;
	}

	public void setColorPicker(ColorPickerDialog colorPicker) {
		this.colorPicker = colorPicker;
	}

	public ColorPickerDialog getColorPickerBackground() {
		return colorPickerBackground;
	}

	public void setColorPickerBackground(ColorPickerDialog colorPickerBackground) {
		this.colorPickerBackground = colorPickerBackground;
	}

	public ColorPickerDialog getColorPickerNewText() {
		return colorPickerNewText;
	}

	public void setColorPickerNewText(ColorPickerDialog colorPickerNewText) {
		this.colorPickerNewText = colorPickerNewText;
	}

	public ArrayList<TextView> getTextViews() {
		return textViews;
	}

	/**
	 * A replacement list must still match each overlay's id to its index.
	 */
	public void setTextViews(ArrayList<TextView> textViews) {
		this.textViews = textViews;
	}

	public int getDraggedId() {
		return draggedId;
	}

	public void setDraggedId(int draggedId) {
		this.draggedId = draggedId;
	}

	public int getSelectedId() {
		return selectedId;
	}

	/**
	 * -1 makes the next OK create a new overlay. Any other value must be a valid index into
	 * textViews.
	 */
	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	public EditText getTextEditText() {
		return textEditText;
	}

	public void setTextEditText(EditText textEditText) {
		this.textEditText = textEditText;
	}

	public EditText getSizeEditText() {
		return sizeEditText;
	}

	public void setSizeEditText(EditText sizeEditText) {
		this.sizeEditText = sizeEditText;
	}
	
}

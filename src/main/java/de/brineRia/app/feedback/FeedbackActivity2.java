/*
 * Collects a report (name, mail, phone, text, address, one of the last seven dates, a category, a
 * GPS position and an optional photo) and either stores it locally through Feedback or posts it to
 * a URL chosen by a subclass, which also supplies the categories, app name and chooser title.
 * onCreate wires the views and fills the spinners. onResume rebuilds the dates, reloads the stored
 * form and starts GPS updates that feed lat and lon until onPause. Camera or gallery results
 * arrive in onActivityResult and set imgFile and bm. Sending validates the fields, then
 * PostDataTask runs postData off the UI thread and resets the form on HTTP 200.
 */
package de.brineRia.app.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.brineRia.utils.CameraUtils;
import de.brineRia.utils.DeviceUtils;
import de.brineRia.utils.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

@Deprecated
public abstract class FeedbackActivity2 extends Activity implements View.OnClickListener, DialogInterface.OnClickListener, LocationListener {

	/**
	 * Request code for the camera intent; onActivityResult compares it with REQUEST_GALLERY to
	 * tell the two picture sources apart.
	 */
	private static final int REQUEST_CAMERA = 8888;
	private static final int REQUEST_GALLERY = 22;
	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState for the shown bitmap
	 * and the image view's visibility.
	 */
	private static final String BITMAP_STORAGE_KEY = "viewbitmap";
	private static final String IMAGEVIEW_VISIBILITY_STORAGE_KEY = "imageviewvisibility";

	private EditText etName;
	private EditText etMail;
	private EditText etFon;
	private EditText etMeldeText;
	private EditText etAdresse;
	private ImageView ivBild;
	private Spinner spDatum;
	private Spinner spCategory;
	private TextView tvGeoPos;

	/**
	 * Last GPS fix written by onLocationChanged; both stay 0.0 until the first fix arrives, and
	 * saveFeedback stores them as they are.
	 */
	private double lat;
	private double lon;
	/**
	 * Album directory from CameraUtils that holds new camera files.
	 */
	private File imgDir;

	private Context context;
	/**
	 * Pending image file, set before a camera capture, by a gallery pick or by loadFeedback;
	 * postData attaches it whenever it is non-null, and saveFeedback and resetForm set it back to
	 * null.
	 */
	private File imgFile;
	/**
	 * Seven formatted dates, today at index 0; indices match spDatum positions, so saveFeedback
	 * and postData read the chosen date by selected position.
	 */
	private String[] dates;
	/**
	 * Stays null until GPS is found enabled on resume; onPause checks for null before removing
	 * updates.
	 */
	private LocationManager locMan;
	/**
	 * Scaled bitmap currently shown; it is carried across recreation through the instance state
	 * bundle.
	 */
	private Bitmap bm;

	
	/**
	 * Bounds for CameraUtils.resizePhoto, which receives height before width at both call sites.
	 */
	private static final int TARGET_WIDTH = 800;
	private static final int TARGET_HEIGHT = 600;
	private Uri imgUri;
	
	/*------------------------------------------------------ LifeCycle */

	@Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_feedback);
        // Kept so PostDataTask can build its dialog and toasts from the inner class.
        this.context = this;
        
        // Must follow setContentView, because findViewById only finds views once the layout is
        // inflated.
        this.initFields();
    }
    
    @Override
    protected void onResume() {
            super.onResume();
            // The date list is rebuilt on every resume so that "today" stays current when the
            // activity comes back after midnight; the date chosen before stays chosen while it is
            // still among the seven.
            final Object date = this.spDatum.getSelectedItem();
            this.fillDateSpinner(this.spDatum);
            // indexOf gives -1 when the old date has dropped out of the seven or nothing was
            // selected, and Math.max turns that into 0; e.g. a date that was index 6 yesterday is
            // gone today, so today is selected.
            this.spDatum.setSelection(Math.max(0, Arrays.asList(this.dates).indexOf(date)));
            // Runs on each resume, so the text fields show the stored values again and replace
            // anything typed but not saved.
            this.loadFeedback();
            // abfrage ob der GPS eingeschaltet ist
            if (DeviceUtils.isGpsEnabled(this)) {
                    // wenn aktiviert... anfrage für positionsermittlungen starten
				this.locMan = (LocationManager) this.getSystemService(LOCATION_SERVICE);
				// Updates come from GPS at most every 1000 ms and after at least 1 m of movement,
				// delivered to this activity's onLocationChanged.
				this.locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
            } else {
                    // wenn GPS deaktiviert... zeige gps Aktivierungs dialog an
                    DialogUtils.createNoGpsDialog(this).show();
            }
	 }

	/**
	 * Refills the form from the Feedback stored by saveFeedback. The date is not restored; the
	 * category is matched by name, and the geo text by stored lat and lon.
	 */
	private void loadFeedback() {
		final Feedback feedback = new Feedback();
		feedback.load(this);
		this.etName.setText(feedback.getName());
		this.etMail.setText(feedback.getMail());
		this.etFon.setText(feedback.getFon());

		// The stored image is taken only when no file is pending, so a photo picked in
		// onActivityResult, which runs before onResume, is not replaced by the stored one.
		if (!feedback.getBildUri().equals("") && this.imgFile == null) {
			this.imgFile = new File(feedback.getBildUri());
			// Decoded at full size into a local variable, not through resizePhoto and not into the
			// bm field, so onSaveInstanceState does not carry this image.
			final Bitmap bm = BitmapFactory.decodeFile(feedback.getBildUri());
			this.ivBild.setImageBitmap(bm);
			this.ivBild.setVisibility(View.VISIBLE);
		}

		this.etMeldeText.setText(feedback.getMeldetext());
		final String category = feedback.getKategorie();
		// Selects the index whose category equals the stored name; with no match the spinner keeps
		// its current selection.
		for (int i = 0; i < this.getCategories().length; i++) {
			if (this.getCategories()[i].equals(category)) {
				this.spCategory.setSelection(i);
			}
		}
		this.etAdresse.setText(feedback.getAdresse());
		// Same "lat/lon" text format that the geo button writes.
		this.tvGeoPos.setText(feedback.getLat() + "/" + feedback.getLon());
	}

	@Override
	protected void onPause(){
        super.onPause();
        // Updates stop while the activity is not in front; locMan stays set, and the next onResume
        // requests updates again.
        if (this.locMan  != null){
                this.locMan.removeUpdates(this);
        }
	}

	/**
	 * Builds a fresh Feedback from the current fields and saves it. After storing the image path
	 * it clears imgFile, and the next onResume sets it again from the stored path through
	 * loadFeedback.
	 */
	private void saveFeedback() {
	    final Feedback feedback = new Feedback();
	    feedback.setName(this.etName.getText().toString());
	    feedback.setMail(this.etMail.getText().toString());
	    feedback.setFon(this.etFon.getText().toString());
	    feedback.setImgUri(this.imgUri);
	    if(imgFile != null) {
        feedback.setBildUri(this.imgFile.getAbsolutePath());
        Log.d(getLocalClassName(), "saveFeedback: " + this.imgFile.getAbsolutePath());
        this.imgFile = null;
	    }
	    feedback.setMeldetext(this.etMeldeText.getText().toString());
	    // Position indexes the dates array built by fillDateSpinner, whose order matches the
	    // spinner's.
	    feedback.setDatum(this.dates[this.spDatum.getSelectedItemPosition()]);
	    feedback.setKategorie(this.getCategories()[this.spCategory.getSelectedItemPosition()]);
	    // The last fix is stored, not the geo text shown, which only changes when the geo button
	    // is pressed.
	    feedback.setLat(this.lat);
	    feedback.setLon(this.lon);
	    feedback.setAdresse(this.etAdresse.getText().toString());

	    feedback.save(this);
	}
	/*-------------------------------------------------------------*/
	/*--------------------- ImageCaptureEvents --------------------*/
	/*-------------------------------------------------------------*/
	
	/**
	 * Methode welche die Aktion in gang setzt
	 * um ein Foto über die Camera der Anwendung vorhanden zu machen.
	 */
	private void getImageFromCamera() {  
		// With no activity for ACTION_IMAGE_CAPTURE the click does nothing.
		if(DeviceUtils.isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)){
            //Pfad der Photos wird angefordert
            this.imgDir = CameraUtils.getDefaultPhotoAlbumDir(getAppName());
            //Neues File für das Photo wird erzeugt
            try {
                    // The file is created before capture and passed as EXTRA_OUTPUT, so after
                    // RESULT_OK getCameraPhoto reads the picture from imgFile.
                    this.imgFile= CameraUtils.createNewFile(this.imgDir, this.getAppName(), ".jpg");
            } catch (final IOException e) {
                    e.printStackTrace();
                    // ohne Datei kann die Camera kein Bild liefern
                    return;
            }
            //neuen intent (nur wenn die Camera vorhanden ist wird der Intent erstellt)
            final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //output als Extra einfügen
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(this.imgFile));
            // Intent wird gestartet...
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
    	}
	}
	
	/**
	 * Asks for any image content via ACTION_GET_CONTENT; the result is handled under
	 * REQUEST_GALLERY in onActivityResult.
	 */
	private void getImageFromGallery() {
			Intent intentfromgallery = new Intent();
			// Show only images, no videos or anything else
			intentfromgallery.setType("image/*"); 
			intentfromgallery.setAction(Intent.ACTION_GET_CONTENT);
			// Always show the chooser (if there are multiple options available)
			startActivityForResult(
			Intent.createChooser(intentfromgallery 
			, getGalleryChooserTitle()), REQUEST_GALLERY);
	}

	/*-------------------------------------------------------------*/
	/*--------------------- ClickEvent orwhatever  ----------------*/
	/*-------------------------------------------------------------*/

	@Override
	public void onClick(final View v) {
		// Dispatches by view id; every id here was registered with this listener in initFields,
		// the image view included.
		if(v.getId()==R.id.mod_feedback_ac_stoer_btn_send){
			this.sendReport();
		} else if (v.getId() == R.id.mod_feedback_ac_stoer_btn_speichern) {
			this.saveFeedback();
		} else if (v.getId() == R.id.mod_feedback_ac_stoer_imb_fromCamera) {
			this.getImageFromCamera();
		} else if (v.getId() == R.id.mod_feedback_ac_stoer_imb_fromGallery) {
			this.getImageFromGallery();
		} else if (v.getId() == R.id.mod_feedback_ac_stoer_imb_geopos) {
			// Copies the current fix into the geo text; postData sends that text as "geo", not lat
			// and lon directly.
			this.tvGeoPos.setText(this.lat + "/" + this.lon);
		} else if (v.getId() == R.id.mod_feedback_ac_stoer_iv_image) {
			this.deleteImage();
		}
	}
	
	// Bild löschen ist noch nicht umgesetzt
	private void deleteImage() {
	}

	/*-------------------------------------------------------------*/
	/*----------------------- CameraMethods -----------------------*/
	/*-------------------------------------------------------------*/
	
	/**
	 * Methode versucht die verkleinerung des Bildes zu bewerkstelligen und setzt es in
	 * eine Globale Eigenschaft
	 */
    public void getCameraPhoto() {
    	// Scales the file the camera wrote and shows it; onActivityResult calls this after a
    	// RESULT_OK capture and then makes the view visible.
    	if (this.imgFile != null) {
	    	if(this.imgFile.getAbsolutePath() != null ){
	    		this.bm = CameraUtils.resizePhoto(this.imgFile.getAbsolutePath(), TARGET_HEIGHT, TARGET_WIDTH);
	    		Log.d(this.getLocalClassName(), "H/W: " + this.bm.getHeight() +"/" + this.bm.getWidth());
	    		this.ivBild.setImageBitmap(this.bm);
	    		}
    	}
	}
	/*-------------------------------------------------------------*/
	/*---------------------- SendMeldungMethods -------------------*/
	/*-------------------------------------------------------------*/

	private void sendReport() {
                // checkFields shows a toast for the first empty field and returns false, so no
                // request starts.
                if(this.checkFields()){
                	// A new task per send, as an AsyncTask instance can be executed only once.
                	new PostDataTask().execute();
                }
	}

	/*-------------------------------------------------------------*/
	/*------------------------- InitMethods -----------------------*/
	/*-------------------------------------------------------------*/

	private void initFields() {
        // This activity handles every click; onClick tells the views apart by id.
        this.findViewById(R.id.mod_feedback_ac_stoer_btn_speichern).setOnClickListener(this);

		this.findViewById(R.id.mod_feedback_ac_stoer_btn_send).setOnClickListener(this);
		this.findViewById(R.id.mod_feedback_ac_stoer_imb_fromCamera).setOnClickListener(this);
		this.findViewById(R.id.mod_feedback_ac_stoer_imb_fromGallery).setOnClickListener(this);
		this.findViewById(R.id.mod_feedback_ac_stoer_imb_geopos).setOnClickListener(this);
                this.etName = (EditText)this.findViewById(R.id.mod_feedback_ac_stoer_et_name);
                this.etMail = (EditText)this.findViewById(R.id.mod_feedback_ac_stoer_et_mail);
                this.etFon = (EditText)this.findViewById(R.id.mod_feedback_ac_stoer_et_fon);
                this.spCategory = (Spinner)this.findViewById(R.id.mod_feedback_ac_stoer_sp_kategorie);
                this.etMeldeText = (EditText)this.findViewById(R.id.mod_feedback_ac_stoer_et_meldetext);
                this.spDatum = (Spinner)this.findViewById(R.id.mod_feedback_ac_stoer_sp_datum);
                this.etAdresse = (EditText)this.findViewById(R.id.mod_feedback_ac_stoer_et_adresse);
                this.tvGeoPos = (TextView)this.findViewById(R.id.mod_feedback_ac_stoer_tv_geopos);
                this.ivBild = (ImageView)this.findViewById(R.id.mod_feedback_ac_stoer_iv_image);
				this.ivBild.setOnClickListener(this);

                // The category list is filled once here, while the date spinner is filled again on
                // each resume.
                this.fillDateSpinner(this.spDatum);
                this.fillCategorySpinner(this.spCategory);
        }

        private void fillCategorySpinner(final Spinner spinner) {
                // Backed by the getCategories array, so spinner positions are indices into it for
                // save, load and post.
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.getCategories());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);

        }

        /**
         * Fills dates with today followed by six earlier days in dd.MM.yyyy, each one
         * DAY_IN_MILLIS before the previous, and gives the spinner a new adapter over them.
         */
        private void fillDateSpinner(final Spinner spinner) {
                final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
                final Calendar c = Calendar.getInstance();
                // A new array each call, so the adapter below must be rebuilt to show it.
                this.dates = new String[7];
                long time = c.getTimeInMillis();
				final long diff = DateUtils.DAY_IN_MILLIS;
                this.dates[0] = formatter.format(c.getTime());
                for (int i = 1; i < 7; i++) {
                        time -= diff;
                        c.setTimeInMillis(time);
                        this.dates[i] = formatter.format(c.getTime());
                }

                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.dates);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);

        }

        /**
         * Checks name, mail, phone, text and address in that order and stops at the first empty
         * one; matches("") is true only for the empty string, so whitespace passes, and geo,
         * category and image are not checked.
         */
        private boolean checkFields() {
                boolean result = false;

                if (this.etName.getText().toString().matches("")) {
                        this.showLongToast(R.string.mod_feedback_toast_no_name);
                } else if (this.etMail.getText().toString().matches("")) {
                        this.showLongToast(R.string.mod_feedback_toast_no_mail);
                } else if (this.etFon.getText().toString().matches("")) {
                        this.showLongToast(R.string.mod_feedback_toast_no_fon);
                } else if (this.etMeldeText.getText().toString().matches("")) {
                        this.showLongToast(R.string.mod_feedback_toast_no_text);
                } else if (this.etAdresse.getText().toString().matches("")) {
                        this.showLongToast(R.string.mod_feedback_toast_no_address);
                } else {
                        result = true;
                }
                return result;
        }

		/**
		 * Called after a successful send; clears the report fields and image but keeps name, mail
		 * and phone, and leaves lat, lon and the stored Feedback as they are.
		 */
		public void resetForm() {
			this.etAdresse.setText("");
			this.etMeldeText.setText("");
			this.tvGeoPos.setText("");
			this.spDatum.setSelection(0);
			this.spCategory.setSelection(0);
			this.ivBild.setImageResource(-1);
			this.imgFile=null;
			this.bm = null;
			// INVISIBLE, not GONE, so the image keeps its space in the layout.
			this.ivBild.setVisibility(View.INVISIBLE);
		}


        private void showLongToast(final int strID) {
                Toast.makeText(this, strID, Toast.LENGTH_LONG).show();
        }

		/**
		 * Camera results come back with the picture already in imgFile through EXTRA_OUTPUT;
		 * gallery results carry a content URI in data.
		 */
		@Override
		protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
			// check ob REQUEST und ResultCode okay sind
			if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
				this.getCameraPhoto();
				// isShown is also false when a parent is hidden; setting VISIBLE makes the view
				// itself visible in either case.
				if(!this.ivBild.isShown()){
					this.ivBild.setVisibility(View.VISIBLE);
				}
			}
			// A cancelled capture leaves only the empty file made for it, which is not sent.
			if (requestCode == REQUEST_CAMERA && resultCode == RESULT_CANCELED) {
				this.imgFile = null;
			}
			if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK){

				// Resolves the content URI to a file path through the MediaStore DATA column of
				// the query's first row.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor =  getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String imagePath = cursor.getString(columnIndex);
				cursor.close();
				// The gallery image is shown and becomes imgFile, so postData sends it and
				// saveFeedback keeps it in place of any earlier camera file.
				this.imgFile = new File(imagePath);
				// Scaled to the same bounds as camera photos and stored in bm, so it survives
				// recreation through the instance state.
				this.bm = CameraUtils.resizePhoto(imagePath, TARGET_HEIGHT, TARGET_WIDTH);
				this.ivBild.setImageBitmap(this.bm);
				if(!this.ivBild.isShown()){
					this.ivBild.setVisibility(View.VISIBLE);
				}

			}
			// The superclass still sees every result, including ones this method did not handle.
			super.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		protected void onRestoreInstanceState(final Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			// bm may be null when no image was shown; the saved flag then is false and the view
			// stays INVISIBLE. imgFile is not restored here.
			this.bm = savedInstanceState.getParcelable(BITMAP_STORAGE_KEY);
			this.ivBild.setImageBitmap(this.bm);
			this.ivBild.setVisibility(savedInstanceState.getBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY) ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		protected void onSaveInstanceState(final Bundle outState) {
			outState.putParcelable(BITMAP_STORAGE_KEY, this.bm);

			// Visibility is derived from bm, so an image shown only by loadFeedback, which leaves
			// bm unset, comes back hidden.
			outState.putBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY, (this.bm != null));
			super.onSaveInstanceState(outState);

		}
		
		/*-------------------------------------------------------------*/
		/*-------------------- Positionsermittlung --------------------*/
		/*-------------------------------------------------------------*/

		@Override
		public void onLocationChanged(final Location location) {
			// Each update overwrites the previous fix, so only the latest position is kept.
			this.lat = location.getLatitude();
			this.lon = location.getLongitude();

		}

		/**
		 * Required by LocationListener; provider and status changes are not acted on.
		 */
		@Override
		public void onProviderDisabled(final String provider) {

		}

		@Override
		public void onProviderEnabled(final String provider) {

		}

		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {

		}

		/*-------------------------------------------------------------*/
		/*-------------------- Zusammenbau des Requests ---------------*/
		/*-------------------------------------------------------------*/
		
		private int postData() {
			// postData on HttpPoster returns the HTTP status code, which onPostExecute turns into
			// a message.
			final HttpPoster poster = new HttpPoster(this.getTargetUrl());
			final List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

			// Category and date are read by spinner position, like saveFeedback.
			nameValuePairs.add(new BasicNameValuePair("category", this.getCategories()[this.spCategory.getSelectedItemPosition()]));
			nameValuePairs.add(new BasicNameValuePair("date", this.dates[this.spDatum.getSelectedItemPosition()]));
			nameValuePairs.add(new BasicNameValuePair("text", this.etMeldeText.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("location", this.etAdresse.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("name", this.etName.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("email", this.etMail.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("tel", this.etFon.getText().toString()));
			// Sends whatever geo text is shown: from loadFeedback, from the geo button, or empty
			// after resetForm.
			nameValuePairs.add(new BasicNameValuePair("geo", this.tvGeoPos.getText().toString()));

			// The image part is added only when a camera or gallery file is pending.
			if (this.imgFile != null) {
				return poster.postData(nameValuePairs, this.imgFile.getPath());
			} else {
				return poster.postData(nameValuePairs, null);
			}
		}
		
		/**
		 * onPreExecute shows a dialog and toast on the UI thread, doInBackground posts, and
		 * onPostExecute dismisses the dialog and reports the outcome.
		 */
		private class PostDataTask extends AsyncTask<Void, Void, Integer>
		{
			private Dialog dialog;

			@Override
			protected Integer doInBackground(final Void... params) {
				return FeedbackActivity2.this.postData();
			}

			@Override
			protected void onPostExecute(final Integer result) {
				this.dialog.dismiss();
				// Only 200 counts as success and resets the form; any other code is appended to
				// the failure text, e.g. "(500)".
				switch (result) {
				case HttpURLConnection.HTTP_OK:{
					FeedbackActivity2.this.showLongToast(R.string.mod_feedback_send_success);
					FeedbackActivity2.this.resetForm();
					break;
				}
				default:
					Toast.makeText(FeedbackActivity2.this.context, FeedbackActivity2.this.getString(R.string.mod_feedback_send_fail)+"("+result+")", Toast.LENGTH_LONG).show();
					break;
				}
			}

			@Override
			protected void onPreExecute() {
				// The dialog is created here so onPostExecute can dismiss the same instance.
				this.dialog = DialogUtils.createLoadingDialog(FeedbackActivity2.this.context, R.string.mod_feedback_sending_dialog_title);
				this.dialog.show();
				Toast.makeText(FeedbackActivity2.this.context, FeedbackActivity2.this.getString(R.string.mod_feedback_send_starts), Toast.LENGTH_LONG).show();
			}
		}

        /**
         * Spinner positions index this array, so it should return the same non-empty contents on
         * every call.
         */
        protected abstract String[] getCategories();
    	protected abstract String getAlbumDirName();
    	/**
    	 * Used both for the album directory and as the prefix of new camera file names.
    	 */
    	protected abstract String getAppName();
    	/**
    	 * Title of the chooser that getImageFromGallery shows.
    	 */
    	protected abstract String getGalleryChooserTitle();
    	/**
    	 * Endpoint that postData sends the report to.
    	 */
    	protected abstract String getTargetUrl();


}

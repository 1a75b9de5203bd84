package de.brineRia.app.feedback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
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
import de.brineRia.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Base screen for filling in and sending a feedback report. Subclasses supply the heading, target
 * URL, categories and the photo file naming; the form is persisted through Feedback on every pause
 * and reloaded on every resume.
 */
public abstract class FeedbackActivity3 extends Activity implements View.OnClickListener, LocationListener {

	/** Intent extra key for the report header. */
	public static final String EXTRA_REPORT_HEADER = "report_header";

	/** Request-Code for taking a photo with the camera. */
	private static final int CAMERA_REQUEST = 3;

	/** Request-Code for picking an image from the gallery. */
	private static final int GALLERY_REQUEST = 7;

	/** Storage Key to the absolute path of the image. */
	private static final String FILEPATH_STORAGE_KEY = "pathOfImage";

	/** The width of the current display in pixels. */
	private int width;
	/** The height of the current display in pixels. */
	private int height;

	/** Input field for a name. */
	private EditText mEtName;
	/** Input field for an email address. */
	private EditText mEtMail;
	/** Input field for a telephone number. */
	private EditText mEtFon;
	/** Input field for a message. */
	private EditText mEtMessage;
	/** Input field for an address. */
	private EditText mEtAddress;
	/** TextView to show coordinates. */
	private TextView mTvPosition;
	/** Select box to choose a date. */
	private Spinner mSpDate;
	/** Select box to choose a category. */
	private Spinner mSpCategory;
	/** ImageView to show a picture. */
	private ImageView ivImage;

	/** An array which includes the last 7 days in format dd.MM.yyyy. */
	private String dates[];
	
	/** Manager to ask for GPS-coordinates. */
	private LocationManager locMan;
	/** Latitude of the last GPS-coordinate. */
	private double lat;
	/** Longitude of the last GPS-coordinate. */
	private double lon;

	/**
	 * Photo attached to the report, or null when there is none. It is set before the camera
	 * starts, and a cancelled capture sets it back to null.
	 */
	private File imgFile;

	/**
	 * The dialog shown while a report is sent; dismissed at destroy, so that it does not outlive
	 * this activity.
	 */
	private Dialog dialog;

	/** {@inheritDoc} */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		if(getHeading()!=null){
			TextView tvHeading = (TextView)findViewById(R.id.mod_feedback_ac_stoer_tv_heading);
			tvHeading.setText(getHeading());
		}
		
		findViewById(R.id.mod_feedback_ac_stoer_btn_send).setOnClickListener(this);
		findViewById(R.id.mod_feedback_ac_stoer_btn_speichern).setOnClickListener(this);
		findViewById(R.id.mod_feedback_ac_stoer_imb_fromCamera).setOnClickListener(this);
		findViewById(R.id.mod_feedback_ac_stoer_imb_fromGallery).setOnClickListener(this);
		findViewById(R.id.mod_feedback_ac_stoer_imb_geopos).setOnClickListener(this);

		mEtName = (EditText) findViewById(R.id.mod_feedback_ac_stoer_et_name);
		mEtMail = (EditText) findViewById(R.id.mod_feedback_ac_stoer_et_mail);
		mEtFon = (EditText) findViewById(R.id.mod_feedback_ac_stoer_et_fon);
		mEtMessage = (EditText) findViewById(R.id.mod_feedback_ac_stoer_et_meldetext);
		mEtAddress = (EditText) findViewById(R.id.mod_feedback_ac_stoer_et_adresse);
		mTvPosition = (TextView) findViewById(R.id.mod_feedback_ac_stoer_tv_geopos);
		mTvPosition.setOnClickListener(this);
		ivImage = (ImageView) findViewById(R.id.mod_feedback_ac_stoer_iv_image);
		ivImage.setOnClickListener(this);

		mSpDate = (Spinner) findViewById(R.id.mod_feedback_ac_stoer_sp_datum);
		mSpCategory = (Spinner) findViewById(R.id.mod_feedback_ac_stoer_sp_kategorie);

		fillCategorySpinner(mSpCategory);

		// Above API 12, Display.getSize is used; older versions fall back to the deprecated
		// getWidth and getHeight.
		if(DeviceUtils.getAndroidVersionAsInt() > Build.VERSION_CODES.HONEYCOMB_MR1 ){
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;	
		}else{
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
		}
		
		Log.d(getLocalClassName(), "Display -> B/H: " + width + "/" + height);

		ivImage.setAdjustViewBounds(true);
		// Caps the preview at a 4:3 box the width of the screen, e.g. 1080 px wide gives a maximum
		// height of 810 px.
		ivImage.setMaxHeight(width/4*3);
		ivImage.setMaxWidth(width);
		
	}

	/**
	 * Returns the heading of this report.
	 * 
	 * @return the heading of this report
	 */
	protected abstract String getHeading();

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
	
		if (!DeviceUtils.isGpsEnabled(getApplicationContext())) {
			DialogUtils.createNoGpsDialog(this).show();
		}
		
		else {
			locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Asks for GPS fixes at least one second and one metre apart; the updates are removed
			// again in onPause.
			locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1,
					this);
		}

		fillDateSpinner(mSpDate);

		Feedback feedback = new Feedback();
		feedback.load(this);

		mEtName.setText(feedback.getName());
		mEtMail.setText(feedback.getMail());
		mEtFon.setText(feedback.getFon());
		mEtMessage.setText(feedback.getMeldetext());
		
		String s = feedback.getKategorie();
		// Selects the saved category if it is still in getCategories(); if it is not, the spinner
		// keeps its current selection.
		for (int i = 0; i < getCategories().length; i++) {
			if (getCategories()[i].equals(s)) {
				mSpCategory.setSelection(i);
			}
		}
		mEtAddress.setText(feedback.getAdresse());
		// Selects the saved date while it is still among the last seven days; otherwise today.
		mSpDate.setSelection(Math.max(0, Arrays.asList(dates).indexOf(feedback.getDatum())));

		String posForTextView = "";
		// Shortens the number to 8 characters for display, e.g. 48.137154123 becomes "48.13715". A
		// value of 0 is shown in full as "0.0".
		if ((String.valueOf(feedback.getLat()).length() > 8) && (feedback.getLat()!=0)) {
			posForTextView += String.valueOf(feedback.getLat()).substring(0, 8);
		} else {
			posForTextView += feedback.getLat();
		}
		posForTextView += "/";
		if ((String.valueOf(feedback.getLon()).length() > 8) && (feedback.getLon()!=0)) {
			posForTextView += String.valueOf(feedback.getLon()).substring(0, 8);
		} else {
			posForTextView += feedback.getLon();
		}
		mTvPosition.setText(posForTextView);

		// Reloads the saved photo path as its preview only; imgFile itself stays as it is, so a
		// photo that survives only in storage is not re-attached until it is chosen again.
		if (!feedback.getBildUri().equals("")) {
			new LoadImageTask().execute(new File(feedback.getBildUri()));
		}
		
		super.onResume();
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		// Saves before the location updates stop so that the latest fix is kept.
		saveFeedback();
		if (locMan != null) {
			locMan.removeUpdates(this);
		}
		super.onPause();
	}

	private void saveFeedback() {
		Feedback feedback = new Feedback();

		feedback.setName(mEtName.getText().toString());
		feedback.setMail(mEtMail.getText().toString());
		feedback.setFon(mEtFon.getText().toString());
		feedback.setMeldetext(mEtMessage.getText().toString());
		// Index into dates, which fillDateSpinner rebuilds in onResume, so this relies on onResume
		// having run before the first pause.
		feedback.setDatum(dates[mSpDate.getSelectedItemPosition()]);
		feedback.setKategorie(getCategories()[mSpCategory
				.getSelectedItemPosition()]);
		// Saves the last GPS fix received, not the text shown in the position field; resetting
		// that field to "0.0/0.0" does not clear lat and lon.
		feedback.setLat(lat);
		feedback.setLon(lon);
		feedback.setAdresse(mEtAddress.getText().toString());

		if (imgFile != null) {
			feedback.setBildUri(imgFile.getAbsolutePath());
		} else {
			feedback.setBildUri("");
		}

		feedback.save(this);
	}

	/** {@inheritDoc} */
	public void onClick(View v) {
		if (v.getId() == R.id.mod_feedback_ac_stoer_btn_send) {
			if (DeviceUtils.isNetworkConnected(getApplicationContext())) {
				if (checkFields()) {
					// Sending runs off the main thread; the fields are checked only when a network
					// is available.
					new PostDataTask().execute();
				}
			} else {
				DialogUtils.createNoNetworkDialog(this).show();
			}
		}

		else if (v.getId() == R.id.mod_feedback_ac_stoer_imb_fromCamera) {
			if (DeviceUtils.hasCamera(getApplicationContext())) {
				File albumDir = CameraUtils.getDefaultPhotoAlbumDir(getAppName());
				try {
					// Creates the target file first, because the camera app writes the full-size
					// image to the EXTRA_OUTPUT URI instead of returning it.
					imgFile = CameraUtils.createNewFile(albumDir, getImageFilePrefix(), getImageFileSuffix());
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
					startActivityForResult(i, CAMERA_REQUEST);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							R.string.mod_feedback_toast_camera_request_error,
							Toast.LENGTH_LONG).show();
				}	
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.mod_feedback_toast_no_camera, Toast.LENGTH_LONG)
						.show();
			}
		}

		else if (v.getId() == R.id.mod_feedback_ac_stoer_imb_fromGallery) {
			Intent i = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, GALLERY_REQUEST);
		}

		else if (v.getId() == R.id.mod_feedback_ac_stoer_imb_geopos) {
			
			// 0/0 is taken to mean no fix has arrived yet, so a real fix at exactly 0/0 would be
			// treated as missing.
			if(lat == 0 && lon == 0){
				if (!DeviceUtils.isGpsEnabled(getApplicationContext())) {
					DialogUtils.createNoGpsDialog(this).show();
				}else{
					Toast.makeText(getApplicationContext(),
							R.string.mod_feedback_toast_gps_doesnt_find_coords, Toast.LENGTH_LONG).show();
				}
			} else {
				String latString = String.valueOf(lat);
				String lonString = String.valueOf(lon);
				// Cuts each coordinate to at most 8 characters; Math.min keeps short values such
				// as "0.0" intact.
				mTvPosition.setText(latString.substring(0, Math.min(8, latString.length())) + "/"
						+ lonString.substring(0, Math.min(8, lonString.length())));
			}	
		}

		else if (v.getId() == R.id.mod_feedback_ac_stoer_iv_image) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.mod_feedback_delete_image)
				.setPositiveButton(R.string.mod_feedback_delete,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								ivImage.setVisibility(View.GONE);
								// Only drops the attachment; the file on disk stays.
								imgFile = null;
							}
						})
				.setNegativeButton(R.string.mod_feedback_abort, null).create()
				.show();
		}

		else if (v.getId() == R.id.mod_feedback_ac_stoer_tv_geopos) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Koordinaten zurücksetzen?")
			.setPositiveButton(R.string.mod_feedback_delete,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							mTvPosition.setText("0.0/0.0");
						}
					})
			.setNegativeButton(R.string.mod_feedback_abort, null).create()
			.show();
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Bild wurde aufgenommen
		if (requestCode == CAMERA_REQUEST) {
			if (resultCode == RESULT_OK) {
				new LoadImageTask().execute(imgFile);
			}
			if (resultCode == RESULT_CANCELED) {
				// the empty file made for the capture is not sent
				imgFile = null;
				Toast.makeText(getApplicationContext(),
						R.string.mod_feedback_toast_camera_request_error,
						Toast.LENGTH_LONG).show();
			}
		}

		// Bild wurde aus der Gallery ausgesucht
		if (requestCode == GALLERY_REQUEST) {
			if (resultCode == RESULT_OK) {
				// Turns the gallery content URI into a file path, because both the preview and the
				// upload work with file paths.
				imgFile = new File(Utils.getRealPathFromURI(getApplicationContext(), data.getData()));
				new LoadImageTask().execute(imgFile);
			}
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),
						R.string.mod_feedback_toast_camera_request_error,
						Toast.LENGTH_LONG).show();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Function to check all input fields. It looks if all fields are set and
	 * shows Toasts, if some fields isn't set.
	 * 
	 * @return true, if all fields are set, otherwise false
	 */
	private boolean checkFields() {

		boolean isComplete = false;

		// Nur wenn alle Felder gefuellt sind
		if (mEtName.getText().toString().matches("")) {
			Toast.makeText(getApplicationContext(),
					R.string.mod_feedback_toast_no_name, Toast.LENGTH_LONG)
					.show();

		} else if (mEtMail.getText().toString().matches("")) {
			Toast.makeText(getApplicationContext(),
					R.string.mod_feedback_toast_no_mail, Toast.LENGTH_LONG)
					.show();
		} else if (mEtFon.getText().toString().matches("")) {
			Toast.makeText(getApplicationContext(),
					R.string.mod_feedback_toast_no_fon, Toast.LENGTH_LONG)
					.show();
		} else if (mEtMessage.getText().toString().matches("")) {
			Toast.makeText(getApplicationContext(),
					R.string.mod_feedback_toast_no_text, Toast.LENGTH_LONG)
					.show();
		} else if (mEtAddress.getText().toString().matches("")) {
			Toast.makeText(getApplicationContext(),
					R.string.mod_feedback_toast_no_address, Toast.LENGTH_LONG)
					.show();
		} else {
			isComplete = true;
		}

		return isComplete;

	}

	/**
	 * This function fill the DateSpinner with 7 Strings which includes the last
	 * 7 days in format dd.MM.yyyy.
	 * 
	 * @param spinner
	 */
	private void fillDateSpinner(Spinner spinner) {
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);

		Calendar c = Calendar.getInstance();
		dates = new String[7];
		long time = c.getTimeInMillis();
		// Steps back in fixed 24-hour periods. Across a daylight-saving change this can land an
		// hour off, but the date shown is still the one intended.
		long oneDayInMillis = DateUtils.DAY_IN_MILLIS;

		// Index 0 is today; index 6 is six days ago.
		dates[0] = formatter.format(c.getTime());
		for (int i = 1; i < 7; i++) {
			time -= oneDayInMillis;
			c.setTimeInMillis(time);
			dates[i] = formatter.format(c.getTime());
		}

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, dates);

		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * This function fill the CategorySpinner with all categories returned by
	 * {@link #getCategories()}.
	 * 
	 * @param spinner
	 */
	private void fillCategorySpinner(Spinner spinner) {

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, getCategories());

		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
	}

	/** {@inheritDoc} */
	@Override
	public void onLocationChanged(Location location) {
		lat = location.getLatitude();
		lon = location.getLongitude();
	}

	/** {@inheritDoc} */
	@Override
	public void onProviderDisabled(String provider) {

	}

	/** {@inheritDoc} */
	@Override
	public void onProviderEnabled(String provider) {

	}

	/** {@inheritDoc} */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	private int postData() {

		HashMap<String, String> map = new HashMap<String, String>();
		
		map.put("category", getCategories()[mSpCategory.getSelectedItemPosition()]);
		map.put("date", dates[mSpDate.getSelectedItemPosition()]);
		map.put("text", mEtMessage.getText().toString());
		map.put("location", mEtAddress.getText().toString());
		map.put("name", mEtName.getText().toString());
		map.put("email", mEtMail.getText().toString());
		map.put("tel", mEtFon.getText().toString());
		// Sends the text shown in the field, which can differ from lat and lon after it has been
		// reset or truncated.
		map.put("geo", mTvPosition.getText().toString());
		
		if (imgFile != null) {
			return HttpPoster2.postData(getTargetUrl(), map, imgFile.getPath());
		} else {
			return HttpPoster2.postData(getTargetUrl(), map, null);
		}
	}

	/**
	 * Returns the URL to post the entered values.
	 * 
	 * @return the URL to post the entered values
	 */
	protected abstract String getTargetUrl();

	/**
	 * Returns the name of the app to store the photo associated with this
	 * report.
	 * 
	 * @return the name of the app to store the photo associated with this report
	 */
	protected abstract String getAppName();

	/**
	 * Returns the prefix for the name of the photo associated with this report.
	 * 
	 * @return the prefix for the name of the photo associated with this report
	 */
	protected abstract String getImageFilePrefix();

	/**
	 * Returns the suffix for the name of the photo associated with this report.
	 * 
	 * @return the suffix for the name of the photo associated with this report
	 */
	protected abstract String getImageFileSuffix();

	/**
	 * Returns a String array to fill the category-spinner.
	 * 
	 * @return a String array to fill the category-spinner
	 */
	protected abstract String[] getCategories();

	/**
	 * Resets all fields.
	 */
	public void resetFormular() {

		mEtAddress.setText("");
		mEtMessage.setText("");
		mTvPosition.setText("");
		mSpDate.setSelection(0);
		mSpCategory.setSelection(0);
		// An invalid resource id clears the image drawable. Name, mail and phone are kept for the
		// next report.
		ivImage.setImageResource(-1);
		imgFile = null;
		ivImage.setVisibility(View.GONE);
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * {@inheritDoc} 
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		if (imgFile != null) {
			outState.putCharSequence(FILEPATH_STORAGE_KEY, imgFile.getAbsolutePath());
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * {@inheritDoc} 
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// Restores the attachment path across recreation, such as rotation while the camera app is
		// open.
		if (savedInstanceState.getString(FILEPATH_STORAGE_KEY) != null) {
			imgFile = new File(savedInstanceState.getString(FILEPATH_STORAGE_KEY));
			new LoadImageTask().execute(imgFile);
		}
	}

	/**
	 * This AsyncTask load an image asynchronously. If the image is set
	 * correctly, it will be set in the ImageView.
	 */
	private class LoadImageTask extends AsyncTask<File, Void, Bitmap> {

		/** {@inheritDoc} */
		@Override
		protected Bitmap doInBackground(File... f) {
			Bitmap bm = null;

			for (File file : f) {
				if (file != null) {
					// Downsamples to about the size of the display so that large photos fit in
					// memory.
					bm = CameraUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(), width, height);
					// null where the file holds no image, such as the empty one of a cancelled capture
					if (bm != null) {
						Log.d(getLocalClassName(), "Bitmap -> B/H: " + bm.getWidth() + "/" + bm.getHeight());
					}
				}
			}

			return bm;
		}

		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				ivImage.setImageBitmap(result);
				ivImage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * This AsyncTask send the entered data asynchronously. It also shows a
	 * Dialog while sending. After sending, it shows the ResultCode of the
	 * sending process via a Toast.
	 */
	private class PostDataTask extends AsyncTask<Void, Void, Integer> {

		/** {@inheritDoc} */
		@Override
		protected Integer doInBackground(Void... params) {

			Log.d(getLocalClassName(), "Vor Post");
			int response = postData();
			Log.d(getLocalClassName(), "Nach Post");

			return response;
		}

		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(Integer result) {

			// Dismisses the dialog shown in onPreExecute, where onDestroy has not done so already.
			// A result of 0 means that posting failed and is shown as a failure code.
			dialog.dismiss();

			switch (result) {
			case HttpURLConnection.HTTP_OK:
				Toast.makeText(getApplicationContext(),
						R.string.mod_feedback_send_success, Toast.LENGTH_LONG)
						.show();
				// The form is cleared only on HTTP 200; any other code keeps the entered data.
				resetFormular();
				break;

			default:
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.mod_feedback_send_fail) + "("
								+ result + ")", Toast.LENGTH_LONG).show();
				break;
			}
		}

		/** {@inheritDoc} */
		@Override
		protected void onPreExecute() {

			dialog = new Dialog(FeedbackActivity3.this);
			dialog.setContentView(R.layout.dialog_sending);
			dialog.setTitle(R.string.mod_feedback_sending_dialog_title);
			// Not cancellable, so the user cannot leave while a request is in progress.
			dialog.setCancelable(false);
			dialog.show();

			Toast.makeText(getApplicationContext(),
					R.string.mod_feedback_send_starts, Toast.LENGTH_LONG).show();
		}
	}
}

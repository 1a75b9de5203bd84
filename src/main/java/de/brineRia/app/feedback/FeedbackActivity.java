/*
 * An abstract Android feedback form that collects contact data, a category, a date, a text, an
 * address, an optional photo and a GPS position, and posts them to a server. onCreate binds the
 * views and fills both spinners. onPause stores the form in a Feedback object and stops GPS
 * updates, and onResume reloads that object and restarts GPS when it is enabled. Sending checks
 * the required fields first, then PostDataTask calls postData off the UI thread and resets the
 * form when the server answers HTTP 200. The camera and gallery results both end up in imgfile,
 * which onPause, postData and resetFormular share with them.
 */
package de.brineRia.app.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;

/**
 * Subclasses supply the category list, the upload URL, the photo folder name, the file prefix and
 * suffix, and the log tag.
 */
@Deprecated
public abstract class FeedbackActivity extends Activity implements
		View.OnClickListener, LocationListener {

	/**
	 * Request codes that onActivityResult uses to route each result to its handler; they only need
	 * to differ from each other.
	 */
	private static final int CAMERA_REQUEST = 2;
	private static final int GALLERY_REQUEST = 1;

	private EditText etName;
	private EditText etMail;
	private EditText etFon;
	private Spinner spCategory;
	private EditText etMeldeText;
	private Spinner spDatum;

	private EditText etAdresse;
	private TextView tvGeoPos;

	/**
	 * Date strings in spinner order; onPause and postData turn the selected spinner position back
	 * into its string through this array.
	 */
	private String[] dates;
	private ImageView ivBild;
	/**
	 * File holding the attached image, either the camera target or the gallery copy; null means no
	 * image is attached.
	 */
	private File imgfile;
	private static final String DEFAULT_SUFFIX = "jpg";
	/**
	 * Last GPS fix from onLocationChanged; both stay 0 until the first fix arrives.
	 */
	private double lat;
	private double lon;
	/**
	 * Kept so that PostDataTask can build its dialog with the activity as context.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		this.context = this;
		// Listener einbinden
		findViewById(R.id.mod_feedback_ac_stoer_btn_speichern)
				.setOnClickListener(this);
		findViewById(R.id.mod_feedback_ac_stoer_btn_send).setOnClickListener(
				this);
		findViewById(R.id.mod_feedback_ac_stoer_imb_fromCamera)
				.setOnClickListener(this);
		findViewById(R.id.mod_feedback_ac_stoer_imb_fromGallery)
				.setOnClickListener(this);
		findViewById(R.id.mod_feedback_ac_stoer_imb_geopos)
				.setOnClickListener(this);

		// GUI-Elemente holen
		etName = (EditText) findViewById(R.id.mod_feedback_ac_stoer_et_name);
		etMail = (EditText) findViewById(R.id.mod_feedback_ac_stoer_et_mail);
		etFon = (EditText) findViewById(R.id.mod_feedback_ac_stoer_et_fon);
		spCategory = (Spinner) findViewById(R.id.mod_feedback_ac_stoer_sp_kategorie);
		etMeldeText = (EditText) findViewById(R.id.mod_feedback_ac_stoer_et_meldetext);
		spDatum = (Spinner) findViewById(R.id.mod_feedback_ac_stoer_sp_datum);
		etAdresse = (EditText) findViewById(R.id.mod_feedback_ac_stoer_et_adresse);
		tvGeoPos = (TextView) findViewById(R.id.mod_feedback_ac_stoer_tv_geopos);
		ivBild = (ImageView) findViewById(R.id.mod_feedback_ac_stoer_iv_image);

		// Daten in den Spinnern bereitstellen
		fillDateSpinner(spDatum);
		fillCategorySpinner(spCategory);
	}

	private void fillCategorySpinner(Spinner spinner) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getCategories());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Steps back in whole days of milliseconds from now, so dates[0] is today and dates[6] is six
	 * days earlier, formatted as dd.MM.yyyy.
	 */
	private void fillDateSpinner(Spinner spinner) {
		// 7 Tage werden vorgegeben:
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy",
				Locale.GERMANY);
		Calendar c = Calendar.getInstance();
		dates = new String[7];
		long time = c.getTimeInMillis();
		long diff = DateUtils.DAY_IN_MILLIS; // Tag in Millisekunden
		dates[0] = formatter.format(c.getTime());
		for (int i = 1; i < 7; i++) {
			time -= diff;
			c.setTimeInMillis(time);
			dates[i] = formatter.format(c.getTime());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dates);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mod_feedback_ac_stoer_btn_speichern) {
			Log.d(getClass().getSimpleName(), "Speichern gedr\u00fcckt");
			// Daten lokal abspeichern
			saveData();
		} else if (v.getId() == R.id.mod_feedback_ac_stoer_btn_send) {

			Log.d(getClass().getSimpleName(), "Senden gedr\u00fcckt");
			sendData();

		} else if (v.getId() == R.id.mod_feedback_ac_stoer_imb_fromCamera) {
			takePhoto();
		} else if (v.getId() == R.id.mod_feedback_ac_stoer_imb_fromGallery) {
			Intent i = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, GALLERY_REQUEST);
		} else if (v.getId() == R.id.mod_feedback_ac_stoer_imb_geopos) {
			// zuletzt empfangene Position anzeigen
			if (lat != 0 && lon != 0) {
				tvGeoPos.setText(lat + "/" + lon);
			}
		}

	}

	/**
	 * Creates an empty file first and passes it as EXTRA_OUTPUT, so the camera app writes the
	 * full-size photo there and handleCameraResult only has to load it.
	 */
	private void takePhoto() {
		File folder = CameraUtils.getDefaultPhotoAlbumDir(getAlbumDirName());
		if (folder != null) {
			try {
				// Photofile erstellen:
				String suffix;
				// A null suffix from the subclass falls back to jpg.
				if (getPhotoSuffix() != null) {
					suffix = getPhotoSuffix();
				} else {
					suffix = DEFAULT_SUFFIX;
				}
				// Erstellt eine leere Datei mit Prefix und Suffix
				imgfile = CameraUtils.createNewFile(folder, getPhotoPrefix(),
						suffix);

				if (imgfile != null) {
					Intent i = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgfile));
					startActivityForResult(i, CAMERA_REQUEST); // Callback
				} else {
					Log.d(getClassName(), "Creating File failed");
					showLongToast("Datei konnte nicht erstellt werden!");
				}
			} catch (IOException e) {
				Log.d(getClassName(), "Konnte Bilddatei nicht erstellen");
				e.printStackTrace();
				showLongToast("Datei konnte nicht erstellt werden!");
			}
		} else {
			Log.d(getClassName(), "Creating Folder failed");
			showLongToast("Ordner konnte nicht erstellt werden!");
		}
	}

	/**
	 * Nothing is sent unless checkFields passes; checkFields shows its own toast for the first
	 * empty field.
	 */
	private void sendData() {
		if (checkFields()) {
			// Daten versenden
			new PostDataTask().execute();
		}
	}

	/**
	 * AsyncTask für Daten versenden
	 * 
	 */
	private class PostDataTask extends AsyncTask<Void, Void, Integer> {
		private Dialog dialog;

		@Override
		protected Integer doInBackground(Void... params) {
			Log.d(getClass().getSimpleName(), "Vor Post");
			int ret = postData();
			Log.d(getClass().getSimpleName(), "Nach Post");
			return ret;
		}

		@Override
		protected void onPostExecute(Integer responseCode) {
			dialog.dismiss();
			// Only 200 counts as success; any other code is appended to the failure message, for
			// example "(404)".
			switch (responseCode) {
			case HttpStatus.SC_OK:
				showLongToast(R.string.mod_feedback_send_success);
				resetFormular();
				break;
			default:
				showLongToast(getResources().getString(
						R.string.mod_feedback_send_fail)
						+ "(" + responseCode + ")");
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = new Dialog(context);
			dialog.setContentView(R.layout.dialog_sending);
			dialog.setTitle(R.string.mod_feedback_sending_dialog_title);
			// Not cancelable, so the user cannot touch the form while the upload runs.
			dialog.setCancelable(false);
			dialog.show();
			showLongToast(getResources().getString(
					R.string.mod_feedback_send_starts));
		}
	}

	/**
	 * Kept empty because onPause already saves the form on every pause.
	 */
	private void saveData() {
		// Die Formular-Daten werden in onPause() gespeichert
	}

	@Override
	protected void onPause() {
		super.onPause();
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		// Formular-Daten speichern
		Feedback fb = new Feedback();
		fb.setName(etName.getText().toString());
		fb.setMail(etMail.getText().toString());
		fb.setFon(etFon.getText().toString());
		if (imgfile != null) {
			fb.setBildUri(imgfile.getAbsolutePath());
		}
		fb.setMeldetext(etMeldeText.getText().toString());
		// The spinner position indexes dates, which holds exactly seven entries.
		fb.setDatum(dates[spDatum.getSelectedItemPosition()]);
		fb.setKategorie(getCategories()[spCategory
				.getSelectedItemPosition()]);
		fb.setLat(lat);
		fb.setLon(lon);
		fb.setAdresse(etAdresse.getText().toString());
		fb.save(this);
	}

	@Override
	protected void onResume() {
		// Formular-Daten laden
		super.onResume();
		// Asks for GPS fixes at most every 1000 ms and every 1 m of movement.
		if (DeviceUtils.isGpsEnabled(this)) {
			((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 1, this);
		}
		Feedback fb = new Feedback();
		fb.load(this);
		etName.setText(fb.getName());
		etMail.setText(fb.getMail());
		etFon.setText(fb.getFon());
		Bitmap bm = CameraUtils.resizePhoto(fb.getBildUri(), 400, 600);
		// An empty saved path means no image, so imgfile stays null and the next onPause stores no
		// path.
		imgfile = fb.getBildUri().equals("") ? null : new File(fb.getBildUri());
		ivBild.setImageBitmap(bm);
		ivBild.setVisibility(ImageView.VISIBLE);
		etMeldeText.setText(fb.getMeldetext());
		String s = fb.getKategorie();
		// If the saved category is not in the list, the spinner keeps its current selection.
		for (int i = 0; i < getCategories().length; i++) {
			if (getCategories()[i].equals(s)) {
				spCategory.setSelection(i);
			}
		}
		etAdresse.setText(fb.getAdresse());
		// Shows the saved coordinates, which are 0.0/0.0 until a fix has been saved.
		tvGeoPos.setText(fb.getLat() + "/" + fb.getLon());
	}

	/**
	 * Checks the fields in a fixed order and stops at the first empty one; matches("") is true
	 * only for the empty string, so spaces alone pass.
	 */
	private boolean checkFields() {

		boolean ok = false;
		if (etName.getText().toString().matches("")) {
			showLongToast(R.string.mod_feedback_toast_no_name);
		} else if (etMail.getText().toString().matches("")) {
			showLongToast(R.string.mod_feedback_toast_no_mail);
		} else if (etFon.getText().toString().matches("")) {
			showLongToast(R.string.mod_feedback_toast_no_fon);
		} else if (etMeldeText.getText().toString().matches("")) {
			showLongToast(R.string.mod_feedback_toast_no_text);
		} else if (etAdresse.getText().toString().matches("")) {
			showLongToast(R.string.mod_feedback_toast_no_address);
		} else {
			ok = true;
		}
		return ok;
	}

	private void showLongToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	private void showLongToast(int id) {
		Toast.makeText(this, id, Toast.LENGTH_LONG).show();
	}

	abstract protected String[] getCategories();

	abstract protected String getTargetUrl();

	/**
	 * Builds eight form parameters; "geo" is taken from the text in tvGeoPos, which holds either
	 * the saved coordinates or a fix shown by the position button, rather than from lat and lon.
	 */
	private int postData() {
		HttpPoster poster = new HttpPoster(getTargetUrl());
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

		parameters.add(new BasicNameValuePair("category", getCategories()[spCategory
				.getSelectedItemPosition()]));
		parameters.add(new BasicNameValuePair("date",
				(dates[spDatum.getSelectedItemPosition()])));
		parameters.add(new BasicNameValuePair("text", etMeldeText.getText()
				.toString()));
		parameters.add(new BasicNameValuePair("location", etAdresse.getText()
				.toString()));
		parameters.add(new BasicNameValuePair("name", etName.getText()
				.toString()));
		parameters.add(new BasicNameValuePair("email", etMail.getText()
				.toString()));
		parameters.add(new BasicNameValuePair("tel", etFon.getText().toString()));
		parameters.add(new BasicNameValuePair("geo", tvGeoPos.getText()
				.toString()));

		if (imgfile != null) {
			// The image is sent by its path; with no image a null path is passed.
			return poster.postData(parameters, imgfile.getPath());
		} else {
			return poster.postData(parameters, null);
		}
	}

	abstract protected String getAlbumDirName();

	abstract protected String getClassName();

	abstract protected String getPhotoSuffix();

	abstract protected String getPhotoPrefix();

	/**
	 * Clears only the report fields and the image, and keeps name, mail and phone for the next
	 * report.
	 */
	public void resetFormular() {
		etAdresse.setText("");
		etMeldeText.setText("");
		tvGeoPos.setText("");
		spDatum.setSelection(0);
		spCategory.setSelection(0);
		ivBild.setImageResource(View.NO_ID);
		imgfile = null;
		ivBild.setVisibility(ImageView.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// check for the results because this is every time a callback on this
		// function
		switch (requestCode) {
		case GALLERY_REQUEST:
			handleGalleryResult(resultCode, data);
			break;
		case CAMERA_REQUEST: // kommt von der Camera
			handleCameraResult(resultCode, data);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the photo scaled with the bounds 400 and 600 instead of the full-size file the camera
	 * wrote.
	 */
	private void handleCameraResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Kommt das Ergebnis nach einem Neustart der Activity vor onResume, steht die Datei
			// nur in den in onPause gespeicherten Formular-Daten
			if (imgfile == null) {
				Feedback fb = new Feedback();
				fb.load(this);
				imgfile = new File(fb.getBildUri());
			}
			Log.d(getClassName(),
					"AbsolutePath: " + imgfile.getAbsolutePath());
			// Das Bild verkleinert laden:
			Bitmap bm = CameraUtils
					.resizePhoto(imgfile.getAbsolutePath(), 400, 600);
			ivBild.setImageBitmap(bm);
			ivBild.setVisibility(ImageView.VISIBLE);
		} else {
			showLongToast("Result fehlerhaft");
		}
	}

	private void handleGalleryResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The content URI is resolved to a file path through the DATA column of the media
			// store.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String filePath = cursor.getString(columnIndex);
			cursor.close();
			// Reduced as a captured photo is; the gallery original stays as it is.
			Bitmap bm = CameraUtils.resizePhoto(filePath, 400, 600);
			try {
				// Reuses an existing imgfile, so a gallery pick overwrites an earlier camera
				// photo; a new file is created only when none exists yet.
				if (imgfile == null) {
					imgfile = CameraUtils.createNewFile(CameraUtils.getDefaultPhotoAlbumDir(getAlbumDirName()),
							getPhotoPrefix(), DEFAULT_SUFFIX);
				}
				FileOutputStream os = new FileOutputStream(imgfile);
				// Stores the scaled bitmap as a JPEG at quality 90, so the upload sends the
				// reduced image and not the original.
				bm.compress(Bitmap.CompressFormat.JPEG, 90, os);
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ivBild.setImageBitmap(bm);
			ivBild.setVisibility(ImageView.VISIBLE);
		}
		// Only an explicit cancel shows a toast; other result codes do nothing.
		if (resultCode == RESULT_CANCELED) {
			showLongToast("Bild konnte nicht geladen werden!");
		}
	}

	
	// Behandlung der GPS-Daten:
	@Override
	public void onLocationChanged(Location location) {
		lat = location.getLatitude();
		lon = location.getLongitude();
	}

	@Override
	public void onProviderDisabled(String provider) {
		showLongToast("GPS nicht verf\u00fcgbar");
	}

	@Override
	public void onProviderEnabled(String provider) {
		showLongToast("GPS verf\u00fcgbar");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}

/*
 * Keeps one feedback report, made of address, image references, date, phone, category,
 * coordinates, mail, text and name, and stores it in the preferences of the Activity passed in.
 * save writes every field and load reads them all back under the same keys. getPreferences is
 * scoped to the Activity's class, so load only sees what save wrote from an Activity of the same
 * class.
 */
package de.brineRia.app.feedback;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;

public class Feedback {
	/**
	 * A new instance starts with empty strings and zero coordinates. These are also the values
	 * load falls back to for keys that were never saved.
	 */
	private String adresse = "";
    private String bildUri = "";
    private String datum = "";
    private String fon = "";
    private String kategorie = "";
    private double lat = 0;
    private double lon = 0;
    private String mail = "";
    private String meldetext = "";
    private String name = "";
    private Uri imgUri;

    /**
     * The preference keys are shared by save and load. Renaming one leaves values saved under the
     * old key unread.
     */
    public static final String ADDRESS = "adresse";
    public static final String PICURI = "bildUri";
    public static final String DATE = "datum";
    public static final String FON = "fon";
    public static final String CAT = "category";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String MAIL = "mail";
    public static final String TEXT = "meldetext";
    public static final String NAME = "name";
    public static final String IMGURI = "imgUri";
    
    /**
     * Overwrites every stored field in a single editor batch, so each save replaces the whole
     * previous report.
     */
    public void save(Activity act){
    	SharedPreferences pref = act.getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(ADDRESS, adresse);
        ed.putString(PICURI, bildUri);
        ed.putString(DATE, datum);
        ed.putString(FON, fon);
        ed.putString(CAT, kategorie);
        // Coordinates are stored as float, so a later load returns them with only about seven
        // significant digits (52.123456789 comes back near 52.12346).
        ed.putFloat(LAT, (float)lat);
        ed.putFloat(LON, (float)lon);
        ed.putString(MAIL, mail);
        ed.putString(TEXT, meldetext);
        ed.putString(NAME, name);
        // A null image URI removes an older stored value for IMGURI, so a removed image does not
        // come back on load.
        if (imgUri!=null){
        	ed.putString(IMGURI, imgUri.toString());
        } else {
        	ed.remove(IMGURI);
        }
        // commit writes synchronously, so the values are stored before save returns.
        ed.commit();
    }
    
    /**
     * Replaces every field, including values set on this instance, with the stored values or the
     * defaults.
     */
    public void load(Activity act){
        SharedPreferences pref = act.getPreferences(Activity.MODE_PRIVATE);
        if (pref != null) {
        	adresse = pref.getString(ADDRESS, "");
            bildUri = pref.getString(PICURI, "");
        	datum = pref.getString(DATE, "");
        	fon = pref.getString(FON, "");
        	kategorie = pref.getString(CAT, "");
        	lat = pref.getFloat(LAT, 0);
        	lon = pref.getFloat(LON, 0);
        	mail = pref.getString(MAIL, "");
        	meldetext = pref.getString(TEXT, "");
        	name = pref.getString(NAME, "");
        	// When no image URI is stored, this parses an empty string, so imgUri is a non-null
        	// Uri even though a null one was saved.
        	imgUri = Uri.parse(pref.getString(IMGURI, ""));
        }
    }
    
	public String getAdresse() {
		return adresse;
	}
	public String getBildUri() {
		return bildUri;
	}
	public String getDatum() {
		return datum;
	}
	public String getFon() {
		return fon;
	}
	public String getKategorie() {
		return kategorie;
	}
	public double getLat() {
		return lat;
	}
	public double getLon() {
		return lon;
	}
	public String getMail() {
		return mail;
	}
	public String getMeldetext() {
		return meldetext;
	}
	public String getName() {
		return name;
	}
	public void setAdresse(String adresse) {
		this.adresse = adresse;
	}
	public void setBildUri(String bildUri) {
		this.bildUri = bildUri;
	}
	public void setDatum(String datum) {
		this.datum = datum;
	}
	public void setFon(String fon) {
		this.fon = fon;
	}
	public void setKategorie(String kategorie) {
		this.kategorie = kategorie;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public void setMeldetext(String meldetext) {
		this.meldetext = meldetext;
	}
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Null until load runs or after setImgUri(null). After load it is never null.
	 */
	public Uri getImgUri() {
		return imgUri;
	}

	public void setImgUri(Uri imgUri) {
		this.imgUri = imgUri;
	}

}

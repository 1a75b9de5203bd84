package de.brineRia.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class Utils {

	/**
	 * Returns the file path of a media content uri, read from its MediaStore DATA column.
	 */
	public static String getRealPathFromURI( Context context, Uri uri ) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query( uri, projection, null, null, null );
		cursor.moveToFirst();
		// Only the first row is read; the cursor is closed only after the string is taken from it.
		String path = cursor.getString( cursor.getColumnIndex( projection[0] ) );
		cursor.close();

		return path;
	}
}

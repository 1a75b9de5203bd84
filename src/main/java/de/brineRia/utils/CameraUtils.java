package de.brineRia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class CameraUtils {

	/**
	 * Returns the folder albumName in the public pictures folder, made where it is missing, or null
	 * where external storage can't be written or the folder can't be made.
	 */
	public static File getDefaultPhotoAlbumDir( String albumName ) {
		// Without writable external storage there is no public pictures folder to use, so null is
		// returned before touching it.
		if ( !DeviceUtils.isExternalStorageWritable() ) {
			return null;
		}

		File dir = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), albumName );

		// mkdirs() also returns false when the folder already exists, so isDirectory() tells an
		// existing folder apart from a failed create.
		if ( !dir.mkdirs() && !dir.isDirectory() ) {
			return null;
		}

		return dir;
	}

	/**
	 * Creates an empty new file in dir, named prefix, a unique number and suffix; the dot before
	 * the suffix is added where it is missing ("jpg" and ".jpg" both give ".jpg").
	 */
	public static File createNewFile( File dir, String prefix, String suffix ) throws IOException {
		return File.createTempFile( prefix, StringUtils.includePrefix( suffix, "." ), dir );
	}

	/**
	 * Decodes the image at path, downsampled by the largest power of two that keeps it at least
	 * reqWidth x reqHeight; null where the file holds no image.
	 */
	public static Bitmap decodeSampledBitmapFromFile( String path, int reqWidth, int reqHeight ) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
		// allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile( path, options );

		options.inSampleSize = 1;
		// Doubles while the next halving still meets both sizes. For example, 1600x1200 with
		// 800x600 wanted: 800x600 fits, so 2; 400x300 does not, so the decode is 800x600.
		while ( options.outWidth / ( options.inSampleSize * 2 ) >= reqWidth
				&& options.outHeight / ( options.inSampleSize * 2 ) >= reqHeight ) {
			options.inSampleSize *= 2;
		}

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile( path, options );
	}

	/**
	 * Returns the photo at path downsampled to about targetWidth x targetHeight; the file stays as
	 * it is.
	 */
	public static Bitmap resizePhoto( String path, int targetHeight, int targetWidth ) {
		// Takes height before width, the other order from decodeSampledBitmapFromFile.
		return decodeSampledBitmapFromFile( path, targetWidth, targetHeight );
	}
}

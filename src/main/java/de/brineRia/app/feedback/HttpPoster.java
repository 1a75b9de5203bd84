/*
 * Posts form fields and an optional image to the URL given at construction as a multipart body
 * written by hand, and returns the HTTP status code, or 0 when any step throws. postData keeps its
 * connection, streams, buffer and counters in instance fields, which each call overwrites.
 */
package de.brineRia.app.feedback;

import android.graphics.Bitmap;
import android.util.Log;

import de.brineRia.utils.CameraUtils;
import de.brineRia.utils.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a multipart/form-data POST by hand. Every part is separated by "--" plus the boundary, the
 * last one closed by "--" plus the boundary plus "--", and the image part, when there is one, comes
 * first.
 */
public class HttpPoster {

	HttpURLConnection connection = null;
	DataOutputStream outputStream = null;
	DataInputStream inputStream = null;

	String pathToOurFile = null;
	String urlServer = null;
	String lineEnd = "\r\n";
	String twoHyphens = "--";
	String boundary = "*****";
	int bytesRead, bytesAvailable, bufferSize;
	byte[] buffer;
	/**
	 * Largest chunk copied from the image per read, 1 MiB.
	 */
	int maxBufferSize = 1 * 1024 * 1024;

	public HttpPoster(String url) {
		this.urlServer = url;
	}

	public int postData(List<BasicNameValuePair> nameValuePairs, String pathToFile) {

		this.pathToOurFile = pathToFile;
		
		try {

			URL url = new URL(urlServer);
			connection = (HttpURLConnection) url.openConnection();

			// Allow Inputs & Outputs
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			// Enable POST method
			connection.setRequestMethod("POST");

			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + this.boundary);

			outputStream = new DataOutputStream(connection.getOutputStream());
			outputStream.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
			if(this.pathToOurFile !=null){
				File origFile = new File(this.pathToOurFile);
				// The image is not sent as stored: it is decoded sampled against 800x600 bounds
				// and compressed to JPEG at quality 80 into tmp.jpg in the same folder, and that
				// copy is uploaded, so each image post overwrites the same file.
				File tmpFile = new File(StringUtils.includeSuffix(origFile.getParent(), "/") + "tmp.jpg");
				Bitmap bm = CameraUtils.decodeSampledBitmapFromFile(this.pathToOurFile, 800, 600);
				FileOutputStream os = new FileOutputStream(tmpFile);
				bm.compress(Bitmap.CompressFormat.JPEG, 80, os);
				os.close();
				FileInputStream fileInputStream = new FileInputStream(tmpFile);
				// The filename sent to the server is the original path, while the bytes come from
				// the temporary copy.
				outputStream
					.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\""
							+ this.pathToOurFile + "\"" + this.lineEnd);
				
	
				outputStream.writeBytes(lineEnd);
	
				// Copies the temporary file in chunks sized by available() and capped at
				// maxBufferSize; for a 2.5 MiB file that is 1, 1 and 0.5 MiB, then available()
				// gives 0, the read of length 0 returns 0 and the loop ends.
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				buffer = new byte[bufferSize];
	
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					outputStream.write(buffer, 0, bytesRead);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}
	
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
				fileInputStream.close();
			}
			// Each field part is its header, a blank line and the value converted by
			// StringUtils.toUTF8, then a line break and the next delimiter.
			for(int i = 0; i < nameValuePairs.size(); i++) {
				BasicNameValuePair pair = nameValuePairs.get(i);
				Log.d(getClass().getSimpleName(), pair.getName() + " : " + pair.getValue());
					outputStream.writeBytes("Content-Disposition: form-data; name=\"" + pair.getName() + "\"");
					outputStream.writeBytes(this.lineEnd + this.lineEnd);
					outputStream.writeBytes(StringUtils.toUTF8(pair.getValue()));
					// The line break belongs to the delimiter that follows; after the last part
					// that is the closing one, "--" + boundary + "--".
					outputStream.writeBytes(this.lineEnd);
					outputStream.writeBytes(this.twoHyphens + this.boundary
							+ (i == nameValuePairs.size() - 1 ? this.twoHyphens : "") + this.lineEnd);
			}
			// getResponseCode sends the request and waits for the status; that code is returned
			// after the content and message are logged.
			int responseCode = connection.getResponseCode();
        	Log.d(getClass().getSimpleName(), connection.getContent().toString());
        	Log.d(getClass().getSimpleName(), this.urlServer);
			Log.d(getClass().getSimpleName(), connection.getResponseMessage() );
			outputStream.flush();
			outputStream.close();
			return responseCode;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}
}

package de.brineRia.app.feedback;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import receiver.ReportReceiver;

/** The report receiver of stubs/ on a target URL's port, and the photos and gallery of the form tests. */
public class FeedbackFixtures implements Closeable {

    public final File folder;
    private final HttpServer server;

    public FeedbackFixtures(String targetUrl) throws IOException {
        folder = Files.createTempDirectory("reports").toFile();
        // The target URL must name a port, since URI.getPort() gives -1 otherwise.
        server = ReportReceiver.start(URI.create(targetUrl).getPort(), folder);
    }

    /** The fields of the n-th report that arrived, or null where it did not. */
    public Properties report(int n) throws IOException {
        // Each report lands in report-n, with n counting from 1 in arrival order.
        File fields = file(n, "fields.properties");
        if (!fields.exists()) {
            return null;
        }
        Properties properties = new Properties();
        // Read as UTF-8, because Properties.load on a stream would use ISO-8859-1 and garble names
        // like "Jürgen Weiß".
        try (Reader in = new InputStreamReader(new FileInputStream(fields), StandardCharsets.UTF_8)) {
            properties.load(in);
        }
        return properties;
    }

    public File file(int n, String name) {
        return new File(folder, "report-" + n + "/" + name);
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Writes a real JPEG of the given size into file (needs the native graphics mode). */
    public static File photo(File file, int width, int height) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            jpeg(out, width, height);
        }
        return file;
    }

    /** Puts a real JPEG into the media store, as a gallery holds it, and answers its content uri. */
    public static Uri gallery(ContentResolver resolver) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // At 1280x960, the picked image is reduced to 640x480 by one halving.
            jpeg(out, 1280, 960);
        }
        return uri;
    }

    private static void jpeg(OutputStream out, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid color keeps the JPEG small; only its size matters to the tests.
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
}

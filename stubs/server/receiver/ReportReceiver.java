/*
 * Stand-in for the town's report server, which can't be had here: a small working receiver, JDK
 * only, for the report form's multipart/form-data POST, both as HttpPoster2's HttpRequest writes it
 * and as HttpPoster writes it by hand. Each report goes into a folder of its own, report-N, under
 * the given folder: its fields in fields.properties (UTF-8; a file part by the name of the file
 * stored beside it). It prints the fields and answers 200, or 400 where the body holds no form part
 * or misses the closing delimiter ("--" boundary "--").
 *
 * Start: java stubs/server/receiver/ReportReceiver.java PORT FOLDER
 */
package receiver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportReceiver implements HttpHandler {

    /**
     * The leading ";" or whitespace keeps filename="…" from matching as the field name.
     */
    private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private final File folder;

    private ReportReceiver(File folder) {
        this.folder = folder;
    }

    public static HttpServer start(int port, File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new ReportReceiver(folder));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Reports on port " + args[0] + " go to " + args[1]);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Properties fields = new Properties();
        File report = null;
        boolean closed = false;
        if (type != null && type.contains("boundary=")) {
            int n = 1;
            // This finds the first unused number. A folder made for a rejected body that had named
            // parts keeps its number.
            while (new File(folder, "report-" + n).exists()) {
                n++;
            }
            report = new File(folder, "report-" + n);
            // For example, "multipart/form-data; boundary=\"ab\"; x=y" gives ab.
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            // ISO-8859-1 turns each character into one byte, so the boundary matches the body byte
            // for byte.
            readParts(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), report, fields);
            // The closing delimiter may stand anywhere in the body; only whether it is there
            // counts.
            closed = indexOf(body, ("--" + boundary + "--").getBytes(StandardCharsets.ISO_8859_1), 0) >= 0;
        }
        String answer;
        int code;
        if (fields.isEmpty()) {
            code = 400;
            answer = "no form part";
        } else if (!closed) {
            code = 400;
            answer = "no closing delimiter";
        } else {
            try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(report, "fields.properties")),
                    StandardCharsets.UTF_8)) {
                fields.store(out, null);
            }
            System.out.println(report.getName() + ": " + fields);
            code = 200;
            answer = "OK";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads each part between two delimiters, or between the last one and the end of the body. */
    private static void readParts(byte[] body, byte[] delimiter, File report, Properties fields) throws IOException {
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            int end = next < 0 ? body.length : next;
            // A part's headers start right after the delimiter's line break and end at the first
            // blank line.
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            // The blank line must lie inside this part. The text after the closing delimiter has
            // none, so it is skipped.
            if (headEnd >= 0 && headEnd < end) {
                String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int from = headEnd + 4;
                // the line break before the next delimiter belongs to it
                if (end - from >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                }
                Matcher name = NAME.matcher(headers);
                Matcher filename = FILENAME.matcher(headers);
                if (name.find()) {
                    report.mkdirs();
                    if (filename.find()) {
                        // getName drops any path in the sent file name, so the file always lands
                        // in the report folder.
                        File file = new File(report, new File(filename.group(1)).getName());
                        Files.write(file.toPath(), Arrays.copyOfRange(body, from, end));
                        fields.setProperty(name.group(1), file.getName());
                    } else {
                        String value = new String(body, from, end - from, StandardCharsets.UTF_8);
                        fields.setProperty(name.group(1), value);
                    }
                }
            }
            at = next;
        }
    }

    /**
     * Plain byte search from "from" on. It gives -1 when nothing is found or when part is longer
     * than data.
     */
    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}

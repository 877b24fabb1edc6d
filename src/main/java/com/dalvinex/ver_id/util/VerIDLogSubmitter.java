/*
 * Packs debugging material into a temporary zip and uploads it to Slack's files.upload endpoint as
 * a multipart POST. submitLog adds entries in a fixed order: each log entry's image under its
 * parent folder name, then every regular file in the jni_logs folder, then a logcat dump, and last
 * a log.html page if any images went in. The page shows those images with face and eye overlays.
 * zipEntryCount is shared across these steps, and an empty zip is rejected before any network
 * call. The zip is closed before it is read back for the upload, and the temporary file is deleted
 * in a finally block whether the upload succeeds or fails.
 */
package com.dalvinex.ver_id.util;

import android.content.Context;
import android.graphics.RectF;
import android.os.Build;

import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.model.LogEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class VerIDLogSubmitter implements ILogSubmitter {
    private static final String CHARSET = "UTF-8";
    private static final String CRLF = "\r\n";

    @Override
    public void submitLog(LogEntry[] log) throws Exception {
        // Checked before anything is created, so no temporary file is left behind when it fails.
        Context context = VerID.shared.getContext();
        if (context == null) {
            throw new Exception("Context is null");
        }
        final File appFolder = new File(context.getFilesDir(), "Ver-ID debug");
        // VerIDLogger.log saves its images into status subfolders of this same folder.
        if (!appFolder.exists() || !appFolder.isDirectory()) {
            throw new Exception("Debug directory does not exist");
        }
        // The file is created in the default temporary directory, not in the app folder.
        File zipFile = File.createTempFile("Ver-ID-debug", ".zip");
        FileOutputStream fos = new FileOutputStream(zipFile);
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
        // One buffer is reused for every image copy in the loop below.
        final int BUFFER_LENGTH = 1024;
        byte[] buffer = new byte[BUFFER_LENGTH];
        ArrayList<LogEntry> includedLogEntries = new ArrayList<>();
        int zipEntryCount = 0;
        for (LogEntry entry : log) {
            File entryFile = entry.filePath == null ? null : new File(entry.filePath);
            // Entries logged without an image, or whose image was removed, are skipped and never
            // reach log.html, so every img in the page has its file in the zip.
            if (entryFile == null || !entryFile.exists()) {
               continue;
            }
            // The parent folder is the status folder VerIDLogger picked ("suitable", "unsuitable"
            // or "undetected"), so ".../Ver-ID debug/suitable/123.jpg" becomes the zip entry
            // "suitable/123.jpg".
            String zipEntryName = entryFile.getParentFile().getName();
            try {
                FileInputStream fileInputStream = new FileInputStream(entryFile);
                BufferedInputStream inputStream = new BufferedInputStream(fileInputStream, BUFFER_LENGTH);
                // The input stream is opened before putNextEntry, so a file that cannot be opened
                // adds no empty entry.
                zos.putNextEntry(new ZipEntry(zipEntryName + "/" + entryFile.getName()));
                int nRead;
                while ((nRead = inputStream.read(buffer, 0, BUFFER_LENGTH)) != -1) {
                    zos.write(buffer, 0, nRead);
                }
                inputStream.close();
                zipEntryCount++;
                // includedLogEntries keeps the order of the input array, and log.html lists the
                // entries in that order.
                includedLogEntries.add(entry);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File directory = new File(context.getFilesDir(), "jni_logs");
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            // Subfolders are skipped, not walked, and each file goes in flat as "jni_logs/<name>".
            for (File file : files) {
                if (!file.isDirectory()) {
                    ZipEntry zipEntry = new ZipEntry("jni_logs/" + file.getName());
                    zos.putNextEntry(zipEntry);
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        byte[] buf = new byte[4096];
                        int i;
                        while ((i = fis.read(buf, 0, buf.length)) > 0) {
                            zos.write(buf, 0, i);
                        }
                    } finally {
                        fis.close();
                    }
                    zipEntryCount++;
                }
            }
        }
        // Logcat
        try {
            // "logcat -d" dumps the current buffer and exits, so reading its output until end of
            // stream finishes.
            Process logcat = Runtime.getRuntime().exec("logcat -d");
            try {
                InputStream stdoutInputStream = logcat.getInputStream();
                // The entry is named by the current time in milliseconds, so repeated submissions
                // produce distinct names.
                zos.putNextEntry(new ZipEntry("logcat/" + Long.toString(System.currentTimeMillis()) + ".log"));
                int c;
                byte[] buf = new byte[4096];
                while ((c = stdoutInputStream.read(buf, 0, buf.length)) > 0) {
                    zos.write(buf, 0, c);
                }
                stdoutInputStream.close();
                zipEntryCount++;
            } finally {
                // The process is destroyed in finally even when copying its output throws.
                logcat.destroy();
            }
            try {
                // Clearing the buffer after the dump means the next submission holds only newer
                // lines. Failures here are ignored, and an interrupt only restores the thread's
                // interrupt flag.
                Process clear = new ProcessBuilder().command("logcat", "-c").redirectErrorStream(true).start();
                try {
                    clear.waitFor();
                } finally {
                    clear.destroy();
                }
            } catch (IOException e) {
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } catch (IOException e) {
            // A failure to start or read logcat is only printed, and the zip is sent without it.
            e.printStackTrace();
        }
        // With no copied images there is nothing to lay out, so no log.html is written.
        if (!includedLogEntries.isEmpty()) {
            ZipEntry log_file = new ZipEntry("log.html");
            zos.putNextEntry(log_file);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");
            final float displayWidth = 200f;
            // %.0f turns 200f into "200", and %% yields a literal percent sign. Entries with class
            // "suitable" get a green outline, and all others keep the red default.
            String style = String.format("<style type=\"text/css\">body { margin: 10px; padding: 0px } div.entry { display: inline-block; margin: 10px; width: %.0fpx } div.faceContainer { position: relative; outline: 2px solid red } div.entry.suitable div.faceContainer { outline: 2px solid green }  div.faceContainer img.image { position: absolute; top: 0px; left: 0px; width: 100%%; height: 100%% } div.faceContainer div.face { position: absolute; border: 2px solid white; border-radius: 8px } div.faceContainer div.eye { position: absolute; background-color: #FFFFFF; width: 8px; height: 8px; border-radius: 4px; margin-left: -4px; margin-top: -4px; } div.caption { margin-top: 6px }</style>", displayWidth);
            // The writer wraps the zip stream itself, so its text becomes the body of the log.html
            // entry.
            OutputStreamWriter htmlFile = new OutputStreamWriter(zos, CHARSET);
            htmlFile.append("<!DOCTYPE HTML><html><head><title>Face detection log</title>").append(style).append("</head><body>");
            htmlFile.append("<h1>").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("</h1>");
            for (LogEntry logEntry : includedLogEntries) {
                File logEntryFile = new File(logEntry.filePath);
                // The status folder name serves as both the CSS class and the image's folder
                // inside the zip.
                String status = logEntryFile.getParentFile().getName();
                String caption = dateFormat.format(new Date(logEntry.timestamp)) + "<br />" + logEntry.description;
                // The stored ratio is width over height. For example, 0.75 gives 200 / 0.75 =
                // 266.67, printed as "267px".
                float displayHeight = displayWidth / logEntry.imageAspectRatio;
                String eyesHtml = "";
                String faceHtml = "";
                RectF faceRect = logEntry.faceRect;
                // Both overlays need the rect and the eyes. Their values are fractions of the
                // image, scaled to CSS percentages, so an eye x of 0.42 becomes "left: 42.00%".
                // The eye divs are centred on the point by negative margins of half their 8px
                // size.
                if (faceRect != null && logEntry.eyeCoordinates != null) {
                    eyesHtml = String.format("<div class=\"eye\" style=\"left: %.2f%%; top: %.2f%%;\"></div><div class=\"eye\" style=\"left: %.2f%%; top: %.2f%%;\"></div>", logEntry.eyeCoordinates[0].x * 100f, logEntry.eyeCoordinates[0].y * 100f, logEntry.eyeCoordinates[1].x * 100f, logEntry.eyeCoordinates[1].y * 100f);
                    faceHtml = String.format("<div class=\"face\" style=\"left: %.2f%%; top: %.2f%%; width: %.2f%%; height: %.2f%%\"></div>", (double) logEntry.faceRect.left * 100.0, (double) logEntry.faceRect.top * 100.0, (double) logEntry.faceRect.width() * 100.0, (double) logEntry.faceRect.height() * 100.0);
                }
                // The img src is the same relative path used for the zip entry, so the page opens
                // correctly from an unpacked zip.
                String html = String.format("<div class=\"entry %s\"><div class=\"faceContainer\" style=\"width: %.0fpx; height: %.0fpx\"><img class=\"image\" src=\"%s\" />%s%s</div><div class=\"caption\">%s</div></div>", status, displayWidth, displayHeight, status + "/" + logEntryFile.getName(), faceHtml, eyesHtml, caption);
                htmlFile.append(html);
            }
            htmlFile.append("</body></html>");
            // Flushing moves the encoded characters into the zip entry before the zip is closed.
            htmlFile.flush();
        }
        // Closing writes the zip's central directory, so it must happen before the file is read
        // for upload.
        zos.close();
        try {
            // The count includes jni and logcat entries, so a zip without images or log.html is
            // still sent.
            if (zipEntryCount <= 0) {
                throw new Exception("The log is empty");
            }
            final String boundary = "==" + System.currentTimeMillis() + "==";
            URL u = new URL("https://slack.com/api/files.upload");
            HttpsURLConnection con = (HttpsURLConnection) u.openConnection();
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setDoInput(true);
            // Chunked streaming sends the body as it is written, without buffering it to compute a
            // Content-Length.
            con.setChunkedStreamingMode(4096);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream outputStream = new DataOutputStream(con.getOutputStream());
            String fileName = "Ver-ID-debug.zip";
            // Each part is a boundary line, its headers, a blank line, the body and a trailing
            // CRLF.
            outputStream.writeBytes("--" + boundary + CRLF);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + CRLF);
            outputStream.writeBytes("Content-Type: application/zip" + CRLF + CRLF);
            FileInputStream fileInputStream = new FileInputStream(zipFile);
            try {
                byte[] buf = new byte[4096];
                int c;
                while ((c = fileInputStream.read(buf, 0, buf.length)) > 0) {
                    outputStream.write(buf, 0, c);
                }
            } finally {
                fileInputStream.close();
            }
            outputStream.writeBytes(CRLF);
            // HashMap iteration order is unspecified, so these parts can appear in any order after
            // the file part.
            HashMap<String, String> params = new HashMap<>();
            params.put("token", "null");
            params.put("filename", "Ver-ID-debug.zip");
            params.put("channels", "#ver-id-support");
            params.put("title", Build.MANUFACTURER + " " + Build.MODEL + " log");
            for (Map.Entry<String, String> param : params.entrySet()) {
                outputStream.writeBytes("--" + boundary + CRLF);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + CRLF);
                outputStream.writeBytes("Content-Type: text/plain" + CRLF + CRLF);
                outputStream.write(param.getValue().getBytes(CHARSET));
                outputStream.writeBytes(CRLF);
            }
            // The closing boundary carries a trailing "--" and ends the multipart body.
            outputStream.writeBytes("--" + boundary + "--" + CRLF);
            try {
                // Reading the response code completes the request.
                int responseCode = con.getResponseCode();
                if (responseCode != HttpsURLConnection.HTTP_OK) {
                    throw new Exception("Error communicating with Slack: status = " + responseCode);
                }
                BufferedReader responseReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    while ((line = responseReader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                } finally {
                    responseReader.close();
                }
                String responseString = sb.toString();
                final JSONObject responseObject = new JSONObject(responseString);
                // Slack can answer 200 and still report a failure through "ok": false, so the JSON
                // is checked as well.
                if (!(responseObject.has("ok") && responseObject.getBoolean("ok"))) {
                    throw new Exception("Slack upload failed: " + responseString);
                }
            } finally {
                con.disconnect();
            }
        } finally {
            // The temporary zip is only needed for the upload.
            zipFile.delete();
        }
    }
}

package com.dalvinex.ver_id.util;

import android.app.Application;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dalvinex.ver_id.Engine;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.model.LogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.StubServer;

import static com.dalvinex.ver_id.util.ILogger.EventType.ERROR;
import static com.dalvinex.ver_id.util.ILogger.EventType.INFO;
import static com.dalvinex.ver_id.util.ILogger.EventType.WARNING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    private static final RectF FACE = new RectF(100, 80, 220, 240);
    private static final PointF[] EYES = {new PointF(124, 144), new PointF(196, 144)};

    @Test
    public void logKeepsTheNewestEntriesWithTheirPictures() throws Exception {
        Application app = Engine.load();
        VerIDLogger logger = new VerIDLogger(app);
        assertTrue(logger.isLogEmpty());
        logger.log(INFO, "face found", 1000, Engine.faceA(), FACE, EYES, new VerID.EulerAngleF(), true);
        logger.log(ERROR, "no face", 2000, Engine.noFace(), null, null, null, null);
        logger.log(WARNING, "no picture", 3000, null, null, null, null, null);
        assertFalse(logger.isLogEmpty(ERROR));
        LogEntry found = logger.getLog(INFO)[0];
        assertEquals(FACE, found.faceRect);
        assertEquals(196, found.eyeCoordinates[1].x, 0);
        assertTrue(found.hasFaceTemplate);
        assertEquals(320f / 400f, found.imageAspectRatio, 1e-3f);
        assertTrue(found.filePath.endsWith(".jpg") && new File(found.filePath).getParentFile().getName().equals("suitable"));
        assertEquals("undetected", new File(logger.getLog(ERROR)[0].filePath).getParentFile().getName());
        assertEquals(3, new VerIDDatabaseHelper(app).getLogEntries().length);

        for (int i = 0; i < 60; i++) {
            logger.log(INFO, "entry " + i, 10000 + i, null, null, null, null, null);
        }
        LogEntry[] log = logger.getLog();
        assertEquals(51, log.length);
        assertEquals("entry 9", log[0].description);
        new VerIDDatabaseHelper(app).trimLog(10);
        assertEquals("entry 50", logger.getLog()[0].description);
        logger.log(INFO, "face found again", 20000, Engine.faceA(), FACE, EYES, new VerID.EulerAngleF(), true);
        File picture = new File(logger.getLog(INFO)[10].filePath);
        assertTrue(picture.exists());
        logger.clearLog();
        assertTrue(logger.isLogEmpty() && !picture.exists());
    }

    @Test
    public void submittedLogIsUploadedAsAZip() throws Exception {
        Application app = Engine.load();
        StubServer.start();
        StubServer.reset();
        VerIDLogSubmitter submitter = new VerIDLogSubmitter();
        try {
            submitter.submitLog(new LogEntry[0]);
            fail("Submitted a log that was never written");
        } catch (Exception expected) {
            assertEquals("Debug directory does not exist", expected.getMessage());
        }
        VerIDLogger logger = new VerIDLogger(app);
        logger.log(INFO, "face found", 1000, Engine.faceA(), FACE, EYES, new VerID.EulerAngleF(), true);
        logger.log(INFO, "no face", 2000, Engine.noFace(), null, null, null, null);
        logger.log(WARNING, "no picture", 3000, null, null, null, null, null);
        submitter.submitLog(logger.getLog());

        List<String> uploads = StubServer.received("/api/files.upload");
        assertEquals(1, uploads.size());
        String body = uploads.get(0);
        assertTrue(body.contains("filename=\"Ver-ID-debug.zip\""));
        Set<String> folders = new HashSet<>();
        String html = null;
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body.substring(body.indexOf("PK\u0003\u0004")).getBytes(StandardCharsets.ISO_8859_1)));
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            folders.add(entry.getName().replaceAll("/.*", ""));
            if (entry.getName().equals("log.html")) {
                html = new java.util.Scanner(zip, "UTF-8").useDelimiter("\\A").next();
            }
        }
        assertTrue(folders.toString(), folders.contains("suitable") && folders.contains("undetected"));
        assertTrue(html.contains("face found") && html.contains("no face") && !html.contains("no picture"));
    }
}

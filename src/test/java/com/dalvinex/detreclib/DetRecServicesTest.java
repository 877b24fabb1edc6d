package com.dalvinex.detreclib;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.detreclib.detection.InFace;
import com.dalvinex.ver_id.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import welberia.joshhighsir.Wait;

import static com.dalvinex.detreclib.DetRecIntentService.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetRecServicesTest {

    private int startId;
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    private final List<Message> replies = new CopyOnWriteArrayList<>();
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    });

    @Test
    public void intentServiceAnswersByBroadcastMessengerAndBinder() throws Exception {
        Application app = Engine.load();
        File images = new File(app.getFilesDir(), "images");
        Uri anna = Uri.fromFile(Engine.file(Engine.faceA(), images, "anna.jpg"));
        Uri annaAgain = Uri.fromFile(Engine.file(Engine.faceAMoved(), images, "anna-again.jpg"));
        Uri empty = Uri.fromFile(Engine.file(Engine.noFace(), images, "empty.jpg"));
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(app);
        for (String action : new String[]{INTENT_ACTION_FOUND_FACES, INTENT_ACTION_PROCESSED_IMAGE, INTENT_ACTION_SUGGEST_SUBJECT}) {
            broadcastManager.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    broadcasts.add(intent);
                }
            }, new IntentFilter(action));
        }
        IntentServiceController<DetRecIntentService> service = Robolectric.buildIntentService(DetRecIntentService.class).create();

        send(service, findFaces(anna, "anna"));
        assertTrue(Wait.until(() -> reply(FACES_PROCESSED, "bitmap_checksum", "anna") != null && broadcast(INTENT_ACTION_PROCESSED_IMAGE, INTENT_BITMAP_CHECKSUM, "anna") != null));
        long annaId = faces(broadcast(INTENT_ACTION_FOUND_FACES, INTENT_BITMAP_CHECKSUM, "anna").getParcelableArrayExtra(INTENT_EXTRA_FACES))[0].getId();
        send(service, new Intent(INTENT_ACTION_TAG).putExtra(INTENT_EXTRA_FACE_ID, annaId).putExtra(INTENT_EXTRA_SUBJECT_ID, "anna"));

        // with hints where the faces are, found faces come by message
        send(service, findFaces(annaAgain, "anna again").putExtra(INTENT_EXTRA_FACES, new InFace[]{new InFace(-1, 40, 115, 210)}));
        assertTrue(Wait.until(() -> reply(FACE_FOUND, "bitmap_checksum", "anna again") != null));
        long againId = faces(reply(FACE_FOUND, "bitmap_checksum", "anna again").getData().getParcelableArray("faces"))[0].getId();
        send(service, new Intent(INTENT_ACTION_SUGGEST_SUBJECT).putExtra(INTENT_EXTRA_FACE_ID, againId).putExtra(INTENT_EXTRA_MESSENGER, messenger));
        assertTrue(Wait.until(() -> reply(0, "subjectId", "anna") != null && broadcast(INTENT_ACTION_SUGGEST_SUBJECT, INTENT_EXTRA_SUBJECT_ID, "anna") != null));

        send(service, findFaces(empty, "empty").putExtra(INTENT_EXTRA_FACES, (Parcelable[]) null));
        assertTrue(Wait.until(() -> broadcast(INTENT_ACTION_FOUND_FACES, INTENT_BITMAP_CHECKSUM, "empty") != null));
        assertEquals(0, broadcast(INTENT_ACTION_FOUND_FACES, INTENT_BITMAP_CHECKSUM, "empty").getParcelableArrayExtra(INTENT_EXTRA_FACES).length);

        DetRecIntentService binder = ((DetRecIntentService.DetRecServiceBinder) service.get().onBind(new Intent())).getService();
        assertArrayEquals(new String[]{"anna"}, binder.getAllSubjectIds());
        assertEquals(1, binder.findFaces(new File(images, "anna-again.jpg").getPath(), null).length);
        send(service, new Intent(INTENT_ACTION_DELETE_SUBJECT).putExtra(INTENT_EXTRA_SUBJECT_ID, "anna"));
        send(service, new Intent(INTENT_ACTION_DELETE_FACE).putExtra(INTENT_EXTRA_FACE_ID, againId));
        send(service, findFaces(empty, "after deleting")); // intents are handled in turn
        assertTrue(Wait.until(() -> reply(FACES_PROCESSED, "bitmap_checksum", "after deleting") != null));
        assertEquals(0, binder.getAllSubjectIds().length);
        assertNull(binder.loadFace(againId));
        assertNull(binder.suggestSubject(annaId));
    }

    @Test
    public void serviceTagsByCommandAndAnswersByBinder() throws Exception {
        Application app = Engine.load();
        File images = new File(app.getFilesDir(), "images");
        ServiceController<DetRecService> controller = Robolectric.buildService(DetRecService.class).create();
        DetRecService service = ((DetRecService.DetRecServiceBinder) controller.get().onBind(new Intent())).getService();
        long anna = service.findFaces(Engine.file(Engine.faceA(), images, "anna.jpg").getPath(), null)[0].getId();
        long ben = service.findFaces(Engine.file(Engine.faceB(), images, "ben.jpg").getPath(), null)[0].getId();
        long annaAgain = service.findFaces(Engine.file(Engine.faceAMoved(), images, "anna-again.jpg").getPath(), null)[0].getId();
        assertEquals(0, service.findFaces(Engine.file(Engine.noFace(), images, "empty.jpg").getPath(), null).length);

        controller.withIntent(new Intent(DetRecService.INTENT_ACTION_TAG_MULTIPLE).putExtra(DetRecService.INTENT_EXTRA_FACE_ID, new long[]{anna, ben})
                .putExtra(DetRecService.INTENT_EXTRA_SUBJECT_ID, new String[]{"anna", "ben"})).startCommand(0, 1);
        controller.withIntent(new Intent(DetRecService.INTENT_ACTION_TAG).putExtra(DetRecService.INTENT_EXTRA_FACE_ID, 9999L)
                .putExtra(DetRecService.INTENT_EXTRA_SUBJECT_ID, "nobody")).startCommand(0, 2);
        assertEquals(2, service.getAllSubjectIds().length);
        assertEquals("anna", service.suggestSubject(annaAgain));
        controller.withIntent(new Intent(DetRecService.INTENT_ACTION_DELETE_FACE).putExtra(DetRecService.INTENT_EXTRA_FACE_ID, annaAgain)).startCommand(0, 3);
        assertNull(service.loadFace(annaAgain));
        service.deleteSubject("anna");
        assertArrayEquals(new String[]{"ben"}, service.getAllSubjectIds());
    }

    private static Intent findFaces(Uri image, String checksum) {
        return new Intent(INTENT_ACTION_FIND_FACES).putExtra(Intent.EXTRA_STREAM, image).putExtra(INTENT_BITMAP_CHECKSUM, checksum);
    }

    private void send(IntentServiceController<DetRecIntentService> service, Intent intent) {
        if (INTENT_ACTION_FIND_FACES.equals(intent.getAction())) {
            intent.putExtra(INTENT_EXTRA_MESSENGER, messenger);
        }
        service.get().onStartCommand(intent, 0, ++startId);
    }

    private Intent broadcast(String action, String key, String value) {
        for (Intent intent : broadcasts) {
            if (action.equals(intent.getAction()) && value.equals(intent.getStringExtra(key))) {
                return intent;
            }
        }
        return null;
    }

    private Message reply(int what, String key, String value) {
        for (Message message : replies) {
            if (message.what == what && value.equals(message.getData().getString(key))) {
                return message;
            }
        }
        return null;
    }

    private static FBFace[] faces(Parcelable[] parcelables) {
        FBFace[] faces = new FBFace[parcelables.length];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = (FBFace) parcelables[i];
        }
        return faces;
    }
}

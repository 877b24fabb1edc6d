package com.dalvinex.detreclib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvinex.detreclib.detection.FBFace;

import java.lang.ref.WeakReference;

/**
 * This class encapsulates a Messenger object and delivers messages with
 * the FACE_FOUND message identifier containing an extra
 * with the key "faces" and a value array of FBFace objects.
 * If a context is still available, the faces are also sent as a local broadcast.
 */
public class DetRecMessenger {
    
    /**
     * Messenger to which to deliver the face update messages.
     */
    public Messenger messenger;
    /**
     * Included in every message and broadcast so receivers can match faces to the image they came
     * from.
     */
    public String bitmap_checksum;

    /**
     * Weak, so this object does not keep a Context alive. Once the Context is collected, only the
     * Messenger is used.
     */
    private WeakReference<Context> mContext;
    
    /**
     * Create a DetRecMessenger object.
     */
    public DetRecMessenger(Context context, Messenger messenger, String bitmap_checksum) {
        mContext = new WeakReference<>(context);
        this.messenger = messenger;
        this.bitmap_checksum = bitmap_checksum;
    }
    
    /**
     * Send a face update message with an array of faces.
     * The message extras will contain a String with the key 
     * "bitmap_checksum", which is the checksum of the bitmap from which 
     * the faces were found, and an array of FBFaces with the key "faces".
     * This method will not send the message if no messenger has been 
     * registered.
     * @param faces An array of found faces.  
     */
    public void sendFaceUpdateMessage(FBFace[] faces) {
        // The two deliveries are independent. A null messenger still broadcasts, and a
        // RemoteException is printed while the broadcast still goes out.
        if (messenger != null) {
            Bundle data = new Bundle();
            data.putParcelableArray("faces", faces);
            data.putString("bitmap_checksum", bitmap_checksum);
            Message message = Message.obtain();
            message.what = DetRecIntentService.FACE_FOUND;
            message.setData(data);
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (mContext != null) {
            Context context = mContext.get();
            if (context != null) {
                Intent intent = new Intent(DetRecIntentService.INTENT_ACTION_FOUND_FACES);
                intent.putExtra(DetRecIntentService.INTENT_BITMAP_CHECKSUM, bitmap_checksum);
                intent.putExtra(DetRecIntentService.INTENT_EXTRA_FACES, faces);
                // Asynchronous, unlike the service's sendBroadcastSync. Receivers run later on the
                // main thread.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
}

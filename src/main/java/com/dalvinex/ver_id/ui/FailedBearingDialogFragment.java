/*
 * Builds a retry dialog for a failed head-pose capture. It shows the image for the required
 * bearing, the captured face, a FaceBearingCorrectionView of the deviation, and a text instruction
 * built from the deviation's signs. newInstance packs the inputs into the arguments bundle and
 * onCreateDialog unpacks them, so the dialog can be recreated from its arguments alone. Both
 * buttons report back to the target fragment through onActivityResult.
 */
package com.dalvinex.ver_id.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalvinex.ver_id.R;
import com.dalvinex.ver_id.VerID;

import java.util.ArrayList;
import java.util.List;

public class FailedBearingDialogFragment extends DialogFragment {

    /**
     * Only the deviation's yaw, pitch and roll are kept, stored as three ints; the bitmap is
     * stored as a Parcelable.
     */
    public static FailedBearingDialogFragment newInstance(VerID.Bearing bearing, Bitmap faceImage, VerID.EulerAngle deviation) {
        FailedBearingDialogFragment fragment = new FailedBearingDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("bearing", bearing);
        args.putParcelable("faceImage", faceImage);
        args.putInt("yaw", deviation.yaw);
        args.putInt("pitch", deviation.pitch);
        args.putInt("roll", deviation.roll);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.view_failed_bearing, null, false);
        Bundle args = getArguments();
        String message = null;
        // With no arguments the layout is shown unfilled and without a message.
        if (args != null) {
            VerID.EulerAngle deviation = new VerID.EulerAngle();
            deviation.yaw = args.getInt("yaw", 0);
            deviation.pitch = args.getInt("pitch", 0);
            deviation.roll = args.getInt("roll", 0);
            VerID.Bearing bearing = (VerID.Bearing)args.getSerializable("bearing");
            ImageView headView = (ImageView)view.findViewById(R.id.headView);
            headView.setImageResource(VerID.faceImageResourceForBearing(bearing));
            Bitmap faceImage = args.getParcelable("faceImage");
            FaceBearingCorrectionView correctionView = (FaceBearingCorrectionView)view.findViewById(R.id.correctionView);
            correctionView.setDeviation(deviation);
            ImageView faceThumbnail = (ImageView)view.findViewById(R.id.faceThumbnail);
            faceThumbnail.setImageBitmap(faceImage);
            List<String> directions = new ArrayList<>();
            // The words follow the same signs as the arrows in FaceBearingCorrectionView: negative
            // yaw is left and negative pitch is down. Example: yaw -5, pitch 3, roll 2 gives "Turn
            // your head left and up and tilt it left to match the drawing".
            if (deviation.yaw < 0) {
                directions.add("left");
            } else if (deviation.yaw > 0) {
                directions.add("right");
            }
            if (deviation.pitch < 0) {
                directions.add("down");
            } else if (deviation.pitch > 0) {
                directions.add("up");
            }
            StringBuilder messageBuilder = new StringBuilder();
            if (!directions.isEmpty()) {
                messageBuilder.append("Turn your head ").append(TextUtils.join(" and ", directions));
                // Roll is worded the opposite way: negative roll asks for a tilt to the right, and
                // positive roll for a tilt to the left.
                if (deviation.roll < 0) {
                    messageBuilder.append(" and tilt it right");
                } else if (deviation.roll > 0) {
                    messageBuilder.append(" and tilt it left");
                }
            } else if(deviation.roll < 0) {
                messageBuilder.append("Tilt your head right");
            } else if (deviation.roll > 0) {
                messageBuilder.append("Tilt your head left");
            }
            // When yaw, pitch and roll are all zero, no direction is given and the dialog has no message.
            if (messageBuilder.length() > 0) {
                messageBuilder.append(" to match the drawing");
                message = messageBuilder.toString();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Try again")
                .setView(view);
        if (message != null) {
            builder.setMessage(message);
        }
        AlertDialog dialog = builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A target fragment must be set with setTargetFragment before the dialog is shown;
                // otherwise getTargetFragment returns null and this throws. Continue sends
                // RESULT_OK and Cancel sends RESULT_CANCELED, each with the target request code
                // and no data.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            }
        }).create();
        return dialog;
    }
}

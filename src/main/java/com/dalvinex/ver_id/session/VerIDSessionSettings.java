package com.dalvinex.ver_id.session;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings shared by all Ver-ID sessions. Parcelled as the Bundle of {@link #getBundle()}: each
 * subclass's CREATOR reads that Bundle back.
 */
public abstract class VerIDSessionSettings implements Parcelable {

    /**
     * Lens the session camera faces
     */
    public enum CameraLensFacing {
        FRONT, BACK, EXTERNAL
    }

    /**
     * API secret passed to Ver-ID when the session loads it, or null to read it from the manifest
     */
    public String apiSecret;
    /**
     * Camera id, or -1 to pick the camera by {@link #cameraLensFacing}
     */
    public int cameraId = -1;
    public CameraLensFacing cameraLensFacing = CameraLensFacing.FRONT;
    /**
     * Locale of the session screens, or null for the device locale
     */
    public Locale sessionLocale;
    /**
     * Show the result screen before returning the result
     */
    public boolean showResult = false;
    public boolean includeFaceTemplatesInResult = false;
    public int numberOfResultsToCollect = 1;
    /**
     * Time after which the session fails, in milliseconds
     */
    public long expiryTime = 30000L;
    /**
     * Times the user may retry a failed session
     */
    public int maxRetryCount = 3;
    public boolean cameraMirroring = false;
    /**
     * File to record the session video to, or null
     */
    public Uri videoURL;

    public VerIDSessionSettings() {
    }

    protected VerIDSessionSettings(Bundle in) {
        apiSecret = in.getString("apiSecret");
        cameraId = in.getInt("cameraId", -1);
        CameraLensFacing lensFacing = (CameraLensFacing) in.getSerializable("cameraLensFacing");
        if (lensFacing != null) {
            cameraLensFacing = lensFacing;
        }
        sessionLocale = (Locale) in.getSerializable("sessionLocale");
        showResult = in.getBoolean("showResult");
        includeFaceTemplatesInResult = in.getBoolean("includeFaceTemplatesInResult");
        numberOfResultsToCollect = in.getInt("numberOfResultsToCollect", numberOfResultsToCollect);
        expiryTime = in.getLong("expiryTime", expiryTime);
        maxRetryCount = in.getInt("maxRetryCount", maxRetryCount);
        cameraMirroring = in.getBoolean("cameraMirroring");
        videoURL = in.getParcelable("videoURL");
    }

    /**
     * Settings from JSON; keys that are missing keep their defaults.
     */
    public VerIDSessionSettings(JSONObject json) {
        apiSecret = json.optString("apiSecret", null);
        cameraId = json.optInt("cameraId", cameraId);
        String lensFacing = json.optString("cameraLensFacing", null);
        if (lensFacing != null) {
            cameraLensFacing = CameraLensFacing.valueOf(lensFacing);
        }
        String locale = json.optString("sessionLocale", null);
        if (locale != null) {
            sessionLocale = Locale.forLanguageTag(locale);
        }
        showResult = json.optBoolean("showResult", showResult);
        includeFaceTemplatesInResult = json.optBoolean("includeFaceTemplatesInResult", includeFaceTemplatesInResult);
        numberOfResultsToCollect = json.optInt("numberOfResultsToCollect", numberOfResultsToCollect);
        expiryTime = json.optLong("expiryTime", expiryTime);
        maxRetryCount = json.optInt("maxRetryCount", maxRetryCount);
        cameraMirroring = json.optBoolean("cameraMirroring", cameraMirroring);
        String video = json.optString("videoURL", null);
        if (video != null) {
            videoURL = Uri.parse(video);
        }
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("apiSecret", apiSecret);
        json.put("cameraId", cameraId);
        json.put("cameraLensFacing", cameraLensFacing.name());
        if (sessionLocale != null) {
            json.put("sessionLocale", sessionLocale.toLanguageTag());
        }
        json.put("showResult", showResult);
        json.put("includeFaceTemplatesInResult", includeFaceTemplatesInResult);
        json.put("numberOfResultsToCollect", numberOfResultsToCollect);
        json.put("expiryTime", expiryTime);
        json.put("maxRetryCount", maxRetryCount);
        json.put("cameraMirroring", cameraMirroring);
        if (videoURL != null) {
            json.put("videoURL", videoURL.toString());
        }
        return json;
    }

    protected Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("apiSecret", apiSecret);
        bundle.putInt("cameraId", cameraId);
        bundle.putSerializable("cameraLensFacing", cameraLensFacing);
        bundle.putSerializable("sessionLocale", sessionLocale);
        bundle.putBoolean("showResult", showResult);
        bundle.putBoolean("includeFaceTemplatesInResult", includeFaceTemplatesInResult);
        bundle.putInt("numberOfResultsToCollect", numberOfResultsToCollect);
        bundle.putLong("expiryTime", expiryTime);
        bundle.putInt("maxRetryCount", maxRetryCount);
        bundle.putBoolean("cameraMirroring", cameraMirroring);
        bundle.putParcelable("videoURL", videoURL);
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(getBundle());
    }
}

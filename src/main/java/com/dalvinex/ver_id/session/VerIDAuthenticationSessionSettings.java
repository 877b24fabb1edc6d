package com.dalvinex.ver_id.session;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvinex.ver_id.VerID;
import com.google.gson.annotations.JsonAdapter;

import java.util.Arrays;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authentication session settings
 */
@JsonAdapter(VerIDAuthenticationSessionSettingsCoder.class)
public class VerIDAuthenticationSessionSettings extends VerIDLivenessDetectionSessionSettings {

    /**
     * User ID
     */
    public String userId;
    /**
     * Array of anti-spoofing methods to use during the session
     */
    public VerID.AntiSpoofingMethod[] antiSpoofingMethods = new VerID.AntiSpoofingMethod[0];
    /**
     * Change this through setLivenessDetection, which also resets antiSpoofingMethods and bearings
     * to match the level.
     */
    private VerID.LivenessDetection livenessDetection = VerID.LivenessDetection.REGULAR;

    /**
     * Rebuilds the settings from the Bundle written by getBundle, so both sides must use the same
     * keys.
     */
    public static final Parcelable.Creator<VerIDAuthenticationSessionSettings> CREATOR = new Parcelable.Creator<VerIDAuthenticationSessionSettings>() {
        @Override
        public VerIDAuthenticationSessionSettings createFromParcel(Parcel in) {
            Bundle bundle = in.readBundle();
            return new VerIDAuthenticationSessionSettings(bundle);
        }

        @Override
        public VerIDAuthenticationSessionSettings[] newArray(int size) {
            return new VerIDAuthenticationSessionSettings[size];
        }
    };

    /**
     * Default authentication session settings.
     *
     * <ul>
     *     <li>Single user ID &mdash; {@code default}</li>
     *     <li>Face templates are included in the session result.</li>
     * </ul>
     */
    public VerIDAuthenticationSessionSettings() {
        // setLivenessDetection is not called here. livenessDetection stays REGULAR, while
        // antiSpoofingMethods stays empty and bearings keep the inherited defaults.
        this.userId = "default";
        this.includeFaceTemplatesInResult = true;
    }

    /**
     * Keys must match getBundle. antiSpoofingMethods is read as Object[] and copied into a typed
     * array, so the cast does not depend on the stored array's runtime type.
     */
    private VerIDAuthenticationSessionSettings(Bundle in) {
        super(in);
        this.userId = in.getString("userId");
        this.segmentStartDelay = in.getLong("segmentStartDelay");
        this.segmentDuration = in.getLong("segmentDuration");
        Object[] storedMethods = (Object[]) in.getSerializable("antiSpoofingMethods");
        this.antiSpoofingMethods = Arrays.copyOf(storedMethods, storedMethods.length, VerID.AntiSpoofingMethod[].class);
        this.showResult = in.getBoolean("showResult");
        this.livenessDetection = (VerID.LivenessDetection) in.getSerializable("livenessDetection");
        this.bearings = (EnumSet<VerID.Bearing>)in.getSerializable("bearings");
    }

    /**
     * Create authentication session settings for a given user ID and with a required level of
     * liveness detection.
     * @param userId The ID of the user to authenticate
     * @param livenessDetection The required level of liveness detection
     */
    public VerIDAuthenticationSessionSettings(String userId, VerID.LivenessDetection livenessDetection) {
        this.userId = userId;
        this.livenessDetection = livenessDetection;
        this.includeFaceTemplatesInResult = true;
        // This also resets antiSpoofingMethods and bearings. REGULAR or STRICT gives BEARING with
        // DEFAULT_BEARINGS; anything else gives no methods and STRAIGHT only.
        this.setLivenessDetection(livenessDetection);
    }

    /**
     * Create an instance from a JSON object
     *
     * @param json JSON object decoded from a stringified JSON object
     * @throws JSONException If the JSON object does not represent VerIDAuthenticationSessionSettings.
     */
    public VerIDAuthenticationSessionSettings(JSONObject json) throws JSONException {
        // userId is required, and getString throws JSONException if it is absent.
        // livenessDetection falls back to REGULAR, and an unknown name makes valueOf throw
        // IllegalArgumentException.
        super(json);
        this.userId = json.getString("userId");
        this.livenessDetection = VerID.LivenessDetection.valueOf(json.optString("livenessDetection", VerID.LivenessDetection.REGULAR.name()));
        this.includeFaceTemplatesInResult = true;
        // Every level except NONE enables BEARING. Bearings are left as the parent parsed them,
        // not reset to the level's defaults.
        if (this.livenessDetection != VerID.LivenessDetection.NONE) {
            this.antiSpoofingMethods = new VerID.AntiSpoofingMethod[]{VerID.AntiSpoofingMethod.BEARING};
        }
    }

    /**
     * Create authentication session settings for a given user ID and with regular level of liveness
     * detection.
     *
     * @param userId The ID of the user to authenticate
     */
    public VerIDAuthenticationSessionSettings(String userId) {
        this(userId, VerID.LivenessDetection.REGULAR);
    }

    /**
     * Set liveness detection level
     * @param livenessDetection Liveness detection level
     */
    public void setLivenessDetection(VerID.LivenessDetection livenessDetection) {
        // Overwrites any custom antiSpoofingMethods and bearings. REGULAR and STRICT use BEARING
        // with DEFAULT_BEARINGS; any other level, including null, uses no methods and STRAIGHT
        // only.
        this.livenessDetection = livenessDetection;
        if (livenessDetection == VerID.LivenessDetection.REGULAR || livenessDetection == VerID.LivenessDetection.STRICT) {
            this.antiSpoofingMethods = new VerID.AntiSpoofingMethod[]{VerID.AntiSpoofingMethod.BEARING};
            this.bearings = EnumSet.copyOf(DEFAULT_BEARINGS);
        } else {
            this.antiSpoofingMethods = new VerID.AntiSpoofingMethod[0];
            this.bearings = EnumSet.of(VerID.Bearing.STRAIGHT);
        }
    }

    /**
     * Returns the level of the required liveness detection
     * @return The level of the required liveness detection
     */
    public VerID.LivenessDetection getLivenessDetection() {
        return livenessDetection;
    }

    /**
     * Converts the settings to a JSON object
     * @return A JSON representation of the settings object
     * @throws JSONException If conversion fails
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put("userId", this.userId);
        jsonObject.put("livenessDetection", this.livenessDetection);
        return jsonObject;
    }

    @Override
    protected Bundle getBundle() {
        // Keys must match the Bundle constructor. The segment timings and bearings are written
        // again under the parent's keys, with the same values.
        Bundle bundle = super.getBundle();
        bundle.putString("userId", this.userId);
        bundle.putLong("segmentStartDelay", this.segmentStartDelay);
        bundle.putLong("segmentDuration", this.segmentDuration);
        bundle.putSerializable("antiSpoofingMethods", this.antiSpoofingMethods);
        bundle.putSerializable("livenessDetection", this.livenessDetection);
        bundle.putSerializable("bearings", this.bearings);
        return bundle;
    }
}

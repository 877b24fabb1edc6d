package com.dalvinex.ver_id.session;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvinex.ver_id.VerID;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration session settings
 */
@JsonAdapter(VerIDRegistrationSessionSettingsCoder.class)
public class VerIDRegistrationSessionSettings extends VerIDSessionSettings {

    /**
     * An array of one or more bearings to register.
     */
    public VerID.Bearing[] bearingsToRegister = new VerID.Bearing[]{VerID.Bearing.STRAIGHT};
    /**
     * User ID
     */
    public String userId;
    /**
     * Flag whether the registration is appended to an existing user
     */
    public boolean appendIfUserExists = true;
    /**
     * Change this through setLivenessDetection, which also replaces bearingsToRegister.
     */
    private VerID.LivenessDetection livenessDetection = VerID.LivenessDetection.REGULAR;

    public static final Parcelable.Creator<VerIDRegistrationSessionSettings> CREATOR = new Parcelable.Creator<VerIDRegistrationSessionSettings>() {
        @Override
        public VerIDRegistrationSessionSettings createFromParcel(Parcel in) {
            Bundle bundle = in.readBundle();
            return new VerIDRegistrationSessionSettings(bundle);
        }

        @Override
        public VerIDRegistrationSessionSettings[] newArray(int size) {
            return new VerIDRegistrationSessionSettings[size];
        }
    };

    /**
     * Default registration session settings.
     *
     * <ul>
     *     <li>The session result expires in 60 seconds.</li>
     *     <li>Regular liveness detection.</li>
     *     <li>Face templates are included in the session result.</li>
     * </ul>
     */
    public VerIDRegistrationSessionSettings() {
        // Defaults are three results, a 60000 ms (60 s) expiry, no user ID, and REGULAR, which
        // registers only STRAIGHT.
        this(null, VerID.LivenessDetection.REGULAR);
    }

    /**
     * Create registration session settings for a given user ID. The user ID can be added later,
     * before using the settings to start a session.
     *
     * @param userId The user ID to register or null if the user ID won't be known until
     *               the registration session finishes.
     */
    public VerIDRegistrationSessionSettings(String userId) {
        this(userId, VerID.LivenessDetection.REGULAR);
    }

    /**
     * Create registration session settings with a given liveness detection (anti-spoofing) level.
     *
     * The user ID is set to null and can be set before passing the settings to a registration session.
     *
     * @param livenessDetection The level of anti-spoofing required for the registration session.
     */
    public VerIDRegistrationSessionSettings(VerID.LivenessDetection livenessDetection) {
        this(null, livenessDetection);
    }

    /**
     * Create a user registration session settings with the provided user ID and anti-spoofing level.
     * @param userId The user ID to register. If a user ID isn't known when this settings object is
     *               created, the ID of the registered user will be available in the session results.
     * @param livenessDetection The level of anti-spoofing required for the registration session.
     *                          {@link VerID.LivenessDetection#STRICT} registers several bearings,
     *                          other levels register only the straight bearing.
     */
    public VerIDRegistrationSessionSettings(String userId, VerID.LivenessDetection livenessDetection) {
        this.numberOfResultsToCollect = 3;
        this.expiryTime = 60000L;
        this.userId = userId;
        this.includeFaceTemplatesInResult = true;
        // This is called last so that bearingsToRegister follows the level: STRICT registers six
        // bearings, any other level only STRAIGHT.
        this.setLivenessDetection(livenessDetection);
    }

    /**
     * Create registration session settings from a JSON object.
     * @param json The JSON object representing registration session settings.
     */
    public VerIDRegistrationSessionSettings(JSONObject json) {
        // This starts from the parent's JSON parse, not from the two-argument constructor. The
        // 3-result count and 60000 ms expiry are therefore not applied here.
        super(json);
        this.includeFaceTemplatesInResult = true;
        if (json.has("userId")) {
            this.userId = json.optString("userId");
        }
        // Assigned directly, so unlike setLivenessDetection this leaves bearingsToRegister alone;
        // bearings come only from "bearingsToRegister". An unknown name makes valueOf throw
        // IllegalArgumentException.
        if (json.has("livenessDetection")) {
            this.livenessDetection = VerID.LivenessDetection.valueOf(json.optString("livenessDetection", VerID.LivenessDetection.REGULAR.name()));
            if (this.livenessDetection == null) {
                this.livenessDetection = VerID.LivenessDetection.REGULAR;
            }
        }
        // Bearings are kept in array order. An unknown name throws IllegalArgumentException, and
        // an array with no usable entries keeps the default STRAIGHT.
        if (json.has("bearingsToRegister")) {
            JSONArray bearingsToRegisterJsonArray = json.optJSONArray("bearingsToRegister");
            ArrayList<VerID.Bearing> bearings = new ArrayList<>();
            for (int i=0; i<bearingsToRegisterJsonArray.length(); i++) {
                String bearingString = bearingsToRegisterJsonArray.optString(i);
                if (bearingString == null) {
                    continue;
                }
                VerID.Bearing bearing = VerID.Bearing.valueOf(bearingString);
                if (bearing != null) {
                    bearings.add(bearing);
                }
            }
            if (!bearings.isEmpty()) {
                this.bearingsToRegister = bearings.toArray(new VerID.Bearing[bearings.size()]);
            }
        }
        // A present key is read with false as the fallback; an absent key keeps the field default
        // of true.
        if (json.has("appendIfUserExists")) {
            this.appendIfUserExists = json.optBoolean("appendIfUserExists", false);
        }
    }

    /**
     * Keys must match getBundle. livenessDetection is assigned directly, so bearingsToRegister
     * stays as stored. appendIfUserExists falls back to true, matching the field default.
     */
    private VerIDRegistrationSessionSettings(Bundle in) {
        super(in);
        this.includeFaceTemplatesInResult = true;
        this.userId = in.getString("userId");
        Object[] storedBearings = (Object[]) in.getSerializable("bearingsToRegister");
        // Read as Object[] and copied into a typed array, so the cast does not depend on the
        // stored array's runtime type.
        this.bearingsToRegister = Arrays.copyOf(storedBearings, storedBearings.length, VerID.Bearing[].class);
        this.showResult = in.getBoolean("showResult");
        this.livenessDetection = (VerID.LivenessDetection) in.getSerializable("livenessDetection");
        this.appendIfUserExists = in.getBoolean("appendIfUserExists", true);
    }

    /**
     * Set the liveness detection level.
     * @param livenessDetection The required liveness detection level
     */
    public void setLivenessDetection(VerID.LivenessDetection livenessDetection) {
        // Overwrites any custom bearingsToRegister. STRICT registers these six bearings in this
        // order; any other level, including null, registers STRAIGHT only.
        this.livenessDetection = livenessDetection;
        if (livenessDetection == VerID.LivenessDetection.STRICT) {
            this.bearingsToRegister = new VerID.Bearing[]{
                    VerID.Bearing.STRAIGHT,
                    VerID.Bearing.LEFT,
                    VerID.Bearing.LEFT_UP,
                    VerID.Bearing.UP,
                    VerID.Bearing.RIGHT_UP,
                    VerID.Bearing.RIGHT};
        } else {
            this.bearingsToRegister = new VerID.Bearing[] {VerID.Bearing.STRAIGHT};
        }
    }

    /**
     * Get the liveness detection level required by the session settings.
     * @return The liveness detection required by the session settings.
     */
    public VerID.LivenessDetection getLivenessDetection() {
        return livenessDetection;
    }

    /**
     * Get session settings as a JSON object
     * @return session settings as a JSON object
     * @throws JSONException if encoding the settings fails
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = super.toJSON();
        // putOpt omits a null userId, and the JSON constructor then leaves userId null.
        jsonObject.putOpt("userId", this.userId);
        jsonObject.put("livenessDetection", this.livenessDetection.name());
        JSONArray jsonArray = new JSONArray();
        // Bearings are written by name in array order, the form the JSON constructor reads back.
        for (VerID.Bearing bearing : this.bearingsToRegister) {
            jsonArray.put(bearing.name());
        }
        jsonObject.put("bearingsToRegister", jsonArray);
        jsonObject.put("appendIfUserExists", this.appendIfUserExists);
        return jsonObject;
    }

    @Override
    protected Bundle getBundle() {
        Bundle bundle = super.getBundle();
        bundle.putString("userId", this.userId);
        bundle.putSerializable("bearingsToRegister", this.bearingsToRegister);
        bundle.putBoolean("showResult", this.showResult);
        bundle.putSerializable("livenessDetection", this.livenessDetection);
        bundle.putBoolean("appendIfUserExists", this.appendIfUserExists);
        return bundle;
    }
}

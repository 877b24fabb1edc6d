package com.dalvinex.ver_id.session;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvinex.ver_id.VerID;
import com.google.gson.annotations.JsonAdapter;

import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Liveness detection session settings.
 *
 * Allows granular configuration of liveness detection, such as the bearings
 * the user is asked to assume and the timing of the collected segments.
 */
@JsonAdapter(VerIDLivenessDetectionSessionSettingsCoder.class)
public class VerIDLivenessDetectionSessionSettings extends VerIDSessionSettings {

    /**
     * Default bearings for the liveness detection session
     */
    public static final EnumSet<VerID.Bearing> DEFAULT_BEARINGS = EnumSet.of(VerID.Bearing.STRAIGHT, VerID.Bearing.LEFT, VerID.Bearing.LEFT_UP, VerID.Bearing.RIGHT, VerID.Bearing.RIGHT_UP);

    /**
     * Delay from the bearing being set to the moment when face data is collected, in milliseconds.
     *
     * Default is 800 milliseconds.
     */
    public long segmentStartDelay = 800L;
    /**
     * Duration, in milliseconds, of a collected segment.
     *
     * The default is 3000 milliseconds.
     */
    public long segmentDuration = 3000L;
    /**
     * List of bearings.
     *
     * Contains straight, left, left up, right, and right up by default.
     */
    public EnumSet<VerID.Bearing> bearings = EnumSet.copyOf(VerIDLivenessDetectionSessionSettings.DEFAULT_BEARINGS);

    /**
     * Reads back the Bundle written by getBundle. Each subclass declares its own CREATOR so that
     * its own type is rebuilt.
     */
    public static final Parcelable.Creator<VerIDLivenessDetectionSessionSettings> CREATOR = new Parcelable.Creator<VerIDLivenessDetectionSessionSettings>() {
        @Override
        public VerIDLivenessDetectionSessionSettings createFromParcel(Parcel source) {
            Bundle bundle = source.readBundle();
            return new VerIDLivenessDetectionSessionSettings(bundle);
        }

        @Override
        public VerIDLivenessDetectionSessionSettings[] newArray(int size) {
            return new VerIDLivenessDetectionSessionSettings[size];
        }
    };

    /**
     * Create liveness detection session settings for five directions.
     */
    public VerIDLivenessDetectionSessionSettings() {
        // Two results are collected by default. The authentication settings' default constructor
        // inherits this through its implicit super() call.
        this.numberOfResultsToCollect = 2;
    }

    /**
     * Initialise user session settings from a bundle
     * @param in a bundle
     */
    protected VerIDLivenessDetectionSessionSettings(Bundle in) {
        // Keys must match getBundle. A missing long reads as 0, and a missing showResult reads as
        // false.
        super(in);
        this.segmentStartDelay = in.getLong("segmentStartDelay");
        this.segmentDuration = in.getLong("segmentDuration");
        this.showResult = in.getBoolean("showResult", false);
        this.bearings = (EnumSet<VerID.Bearing>)in.getSerializable("bearings");
    }

    /**
     * Create session settings from parsed JSON object.
     * @param json JSON object deserialised from a settings JSON string
     */
    public VerIDLivenessDetectionSessionSettings(JSONObject json) {
        super(json);
        // Missing timings fall back to the field defaults of 800 ms and 3000 ms.
        this.segmentStartDelay = json.optLong("segmentStartDelay", 800L);
        this.segmentDuration = json.optLong("segmentDuration", 3000L);
        // STRAIGHT is always present and listed bearings are added to it, so ["LEFT"] yields
        // {STRAIGHT, LEFT}. A missing array gives STRAIGHT alone, not DEFAULT_BEARINGS.
        this.bearings = EnumSet.of(VerID.Bearing.STRAIGHT);
        JSONArray bearingsArray = json.optJSONArray("bearings");
        if (bearingsArray != null) {
            for (int i=0; i<bearingsArray.length(); i++) {
                try {
                    String bearingString = bearingsArray.getString(i);
                    VerID.Bearing bearing = VerID.Bearing.valueOf(bearingString);
                    if (bearing != null) {
                        bearings.add(bearing);
                    }
                } catch (JSONException ignore) {
                    // An entry that getString rejects is skipped. An unknown name is not caught
                    // here, so valueOf's IllegalArgumentException leaves the constructor.
                    ignore.printStackTrace();
                }
            }
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put("segmentStartDelay", this.segmentStartDelay);
        jsonObject.put("segmentDuration", this.segmentDuration);
        // Bearings are written by name in EnumSet order, the form the JSON constructor reads back.
        JSONArray bearingsArray = new JSONArray();
        for (VerID.Bearing bearing : this.bearings) {
            bearingsArray.put(bearing.name());
        }
        jsonObject.put("bearings", bearingsArray);
        return jsonObject;
    }

    /**
     * Get bundle
     * @return bundle with properties of the session settings
     */
    @Override
    protected Bundle getBundle() {
        Bundle bundle = super.getBundle();
        bundle.putLong("segmentStartDelay", this.segmentStartDelay);
        bundle.putLong("segmentDuration", this.segmentDuration);
        bundle.putBoolean("showResult", this.showResult);
        // EnumSet is Serializable, so it is stored whole and cast back in the Bundle constructor.
        bundle.putSerializable("bearings", this.bearings);
        return bundle;
    }
}

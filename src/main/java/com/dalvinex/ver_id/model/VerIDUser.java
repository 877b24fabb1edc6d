package com.dalvinex.ver_id.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvinex.ver_id.VerID;
import com.google.gson.annotations.JsonAdapter;

import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ver-ID user
 */
@JsonAdapter(VerIDUserCoder.class)
public class VerIDUser implements Parcelable {

    /**
     * Default user ID
     */
    public static final String DEFAULT_USER_ID = "default";

    private String userId;
    private EnumSet<VerID.Bearing> bearings;

    /**
     * Create a Ver-ID user
     * @param userId User ID
     * @param bearings Set of bearings or null for an empty set
     */
    public VerIDUser(String userId, EnumSet<VerID.Bearing> bearings) {
        this.userId = userId;
        this.bearings = bearings;
        // Both constructors leave bearings non-null, so an empty set stands for "none".
        if (this.bearings == null) {
            this.bearings = EnumSet.noneOf(VerID.Bearing.class);
        }
    }

    /**
     * Create a Ver-ID user from JSON
     * @param jsonString JSON string
     * @throws JSONException An exception will be thrown if the JSON does not contain a user object
     */
    public VerIDUser(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        // A missing userId leaves the field null.
        this.userId = json.optString("userId", null);
        JSONArray jsonBearings = json.optJSONArray("bearings");
        // Bearings are stored as enum ordinals in this format. Reordering VerID.Bearing changes
        // their meaning. An out-of-range ordinal throws ArrayIndexOutOfBoundsException.
        this.bearings = EnumSet.noneOf(VerID.Bearing.class);
        if (jsonBearings != null) {
            for (int i=0; i<jsonBearings.length(); i++) {
                this.bearings.add(VerID.Bearing.values()[jsonBearings.getInt(i)]);
            }
        }
    }

    @Override
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject();
            // This writes ordinals, the format read by the String constructor. It differs from
            // VerIDUserCoder, which writes names, so the two formats are not interchangeable.
            jsonObject.put("userId", this.userId);
            if (this.bearings != null) {
                JSONArray jsonBearings = new JSONArray();
                for (VerID.Bearing bearing : this.bearings) {
                    jsonBearings.put(bearing.ordinal());
                }
                jsonObject.put("bearings", jsonBearings);
            }
            return jsonObject.toString();
        } catch (JSONException ignored) {}
        return "{}";
    }

    /**
     * Get the user ID
     * @return User ID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Get a set of bearings the user has from which a face has been authenticated
     * @return Set of bearings
     */
    public EnumSet<VerID.Bearing> getBearings() {
        // This returns the internal set itself, so changes made by the caller change this user.
        return bearings;
    }

    /**
     * Get a set of bearings the user has from which a face has been authenticated
     * @return Set of bearings
     */
    public EnumSet<VerID.Bearing> getBearingSet() {
        return bearings;
    }

    // Parcelable

    public static final Parcelable.Creator<VerIDUser> CREATOR
            = new Parcelable.Creator<VerIDUser>() {
        public VerIDUser createFromParcel(Parcel in) {
            String userId = in.readString();
            // The count is written separately so the reader can size the array before
            // readIntArray. That array must match the length written by writeIntArray.
            int numberOfBearings = in.readInt();
            EnumSet<VerID.Bearing> bearingSet = EnumSet.noneOf(VerID.Bearing.class);
            if (numberOfBearings > 0) {
                int[] ordinals = new int[numberOfBearings];
                in.readIntArray(ordinals);
                for (int ordinal : ordinals) {
                    // Ordinals depend on the order of VerID.Bearing on both sides of the parcel.
                    bearingSet.add(VerID.Bearing.values()[ordinal]);
                }
            }
            return new VerIDUser(userId, bearingSet);
        }

        public VerIDUser[] newArray(int size) {
            return new VerIDUser[Math.max(size, 0)];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        int[] ordinals = new int[0];
        if (bearings != null) {
            ordinals = new int[bearings.size()];
            int i=0;
            for (VerID.Bearing bearing : bearings) {
                ordinals[i++] = bearing.ordinal();
            }
        }
        // For an empty set only the count 0 is written, and createFromParcel then skips the array
        // read.
        dest.writeInt(ordinals.length);
        if (ordinals.length > 0) {
            dest.writeIntArray(ordinals);
        }
    }
}

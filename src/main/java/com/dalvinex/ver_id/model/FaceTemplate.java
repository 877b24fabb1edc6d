package com.dalvinex.ver_id.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.VerID;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson uses an instance of this class as the adapter. serialize and deserialize work only on their
 * arguments, never on the instance's own fields.
 */
@JsonAdapter(FaceTemplate.class)
public class FaceTemplate implements Parcelable, JsonSerializer<FaceTemplate>, JsonDeserializer<FaceTemplate> {

    /**
     * Maximum supported version of the face template
     */
    public static final int MAX_SUPPORTED_VERSION = 1;

    private byte[] data;
    private int version;

    /**
     * Reads the version, then the length, in the order writeToParcel writes them. A length of zero
     * gives an empty array, and no byte array is read.
     */
    protected FaceTemplate(Parcel in) {
        version = in.readInt();
        int dataLength = in.readInt();
		data = new byte[dataLength];
		if (data.length > 0) {
			in.readByteArray(data);
		}
    }

    @Override
    public int describeContents() {
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        // A null or empty data array is written as length zero alone and comes back as an empty array.
        if (data != null && data.length > 0) {
            dest.writeInt(data.length);
            dest.writeByteArray(data);
        }
        else {
            dest.writeInt(0);
        }
	}
	
	public static final Parcelable.Creator<FaceTemplate> CREATOR = new Parcelable.Creator<FaceTemplate>() {
		@Override
		public FaceTemplate createFromParcel(Parcel source) {
			return new FaceTemplate(source);
		}

		@Override
		public FaceTemplate[] newArray(int size) {
			return new FaceTemplate[size];
		}
	};

    @Override
    public FaceTemplate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // Both keys are required. Unlike fromJSON, this does not check the version against
        // MAX_SUPPORTED_VERSION.
        if (!jsonObject.has("data") || !jsonObject.has("version")) {
            throw new JsonParseException("Invalid input object");
        }
        byte[] templateData = Base64.decode(jsonObject.get("data").getAsString(), Base64.NO_WRAP);
        int version = jsonObject.get("version").getAsInt();
        return new FaceTemplate(templateData, version);
    }

    @Override
    public JsonElement serialize(FaceTemplate src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("data", Base64.encodeToString(src.data, Base64.NO_WRAP));
        jsonObject.addProperty("version", src.version);
        return jsonObject;
    }

    /**
     * Create a face template from a data array
     * @param data Face template data
     * @param version Template version
     */
    public FaceTemplate(byte[] data, int version) {
        // Copies the input so later changes to the caller's array do not alter this template. A
        // null array throws NullPointerException.
        this.data = new byte[data.length];
        this.version = version;
        System.arraycopy(data, 0, this.data, 0, data.length);
    }

    /**
     * Create a face template from a string
     * @param dataString JSON string or Base64 encoded string
     * @return Face template
     * @throws JSONException If unable to parse the JSON object
     * @throws UnsupportedVersionError If the version of the template is not supported
     */
    public static FaceTemplate fromJSON(String dataString) throws JSONException, UnsupportedVersionError {
        byte[] data;
        // Plain Base64 input carries no version, so it is taken as version 1.
        int version = 1;
        try {
            JSONObject jsonObject = new JSONObject(dataString);
            String faceTemplate = jsonObject.getString("data");
            version = jsonObject.getInt("version");
            data = Base64.decode(faceTemplate, Base64.NO_WRAP);
        } catch (JSONException e) {
            try {
                // Reached when the string is not JSON or lacks "data" or "version". The whole
                // string is then decoded as Base64, and if that fails the original JSONException
                // is rethrown.
                data = Base64.decode(dataString, Base64.DEFAULT);
            } catch (IllegalArgumentException e1) {
                throw e;
            }
        }
        // Only an upper bound is checked, so zero or negative versions are accepted.
        if (version > MAX_SUPPORTED_VERSION) {
            throw new UnsupportedVersionError(MAX_SUPPORTED_VERSION, version);
        }
        return new FaceTemplate(data, version);
    }

    /**
     * Get face template data
     * @return Face template data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Get template version
     * @return Template version
     */
    public int getVersion() {
        return version;
    }

    /**
     * Check if the face template is equal another face template
     * @param faceTemplate Face template
     * @return True if the template is identical to input template
     */
    public boolean isEqualTo(FaceTemplate faceTemplate) {
        // Compares the template bytes only and ignores the versions. A null argument throws
        // NullPointerException.
        return Arrays.equals(data, faceTemplate.data);
    }

    /**
     * Get template for comparison with face templates extracted with SDK
     * @return Template for comparison with face templates extracted with SDK
     * @throws Exception In case the templates are wrong
     */
    public float[] getComparisonTemplate() throws Exception {
        // Only the first face in the data is used. When none is found, one face is built from the
        // data and discarded after its template is read.
        FBFace[] existingFaces = FaceAuthentication.getFBFacesFromBinaryTemplate(data);
        if (existingFaces.length > 0) {
            return FaceAuthentication.getTemplateForFace(existingFaces[0]);
        }
        FBFace existingFace = FaceAuthentication.createFBFaceFromBinaryTemplate(data);
        try {
            return FaceAuthentication.getTemplateForFace(existingFace);
        } finally {
            FaceAuthentication.discardFace(existingFace);
        }
    }

    /**
     * Get template bearing
     * @return Bearing
     * @throws Exception If the template is corrupted
     */
    public VerID.Bearing getBearing() throws Exception {
        FBFace[] existingFaces = FaceAuthentication.getFBFacesFromBinaryTemplate(data);
        if (existingFaces.length > 0) {
            return new VerID.EulerAngleF(existingFaces[0]).toBearing();
        }
        FBFace existingFace = FaceAuthentication.createFBFaceFromBinaryTemplate(data);
        VerID.Bearing bearing = new VerID.EulerAngleF(existingFace).toBearing();
        FaceAuthentication.discardFace(existingFace);
        return bearing;
    }

    /**
     * Convert the face template to a JSON string
     * @return JSON string
     * @throws JSONException If unable to convert the object to a JSON string
     */
    public String toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
        jsonObject.put("version", version);
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        try {
            return toJSON();
        } catch (JSONException e) {
            return "invalid";
        }
    }

    /**
     * Thrown when a face template of unsupported version is encountered
     */
    public static class UnsupportedVersionError extends Exception {

        public final int maxSupportedVersion;
        public final int receivedVersion;

        public UnsupportedVersionError(int maxSupportedVersion, int receivedVersion) {
            this.maxSupportedVersion = maxSupportedVersion;
            this.receivedVersion = receivedVersion;
        }
    }
}

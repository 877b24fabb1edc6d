/*
 * Keeps a detected face's landmarks, bounds, head rotation and a float recognition template, and
 * converts the face between an FBFace, a JSON object and an Android parcel. The JSON constructor
 * reads the same keys that toJson writes, so a face written by toJson can be rebuilt from its
 * output. Parcel reading and writing rely on one shared field order. Eye, nose and mouth points
 * may be null, while the JSON form requires bounds, id and template. The face reports itself as
 * suitable for recognition and as having an extracted template without checking anything.
 */
package com.dalvinex.ver_id.model;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.detreclib.detection.IFace;
import com.dalvinex.detreclib.util.TemplateUtil;
import com.dalvinex.ver_id.VerID;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Face model with a recognition template. This class provides functionality
 * necessary for person verification by comparison of face templates
 */
@Deprecated
public class RecognitionFace implements Parcelable, IFace {

	/**
	 * Null when the JSON had no eyeCoordinates array; toJson then leaves that key out.
	 */
	private final PointF[] eyeCoordinates;
	private final PointF nose;
	private final PointF mouth;

	private final RectF bounds;
	private final FBFace.Rotation rotation;
	private final long id;

	/**
	 * Vector that toJson and getTemplateString encode as Base64 through TemplateUtil.
	 */
	private final float[] template;

	/**
	 * Create a face model from an FBFace model and a template extracted from it
	 * @param face FBFace model for the face
	 * @param template Extracted template for the face
	 */
	public RecognitionFace(FBFace face, float[] template) {
		this.id = face.getId();
		this.eyeCoordinates = face.getEyeCoordinates();
		this.nose = face.getNoseCoordinates();
		this.mouth = face.getMouthCoordinates();
		// Builds the box around the face centre: a centre of (100, 80) with a 40 by 60 box gives
		// left 80, top 50, right 120 and bottom 110.
		this.bounds = new RectF(
				face.getCenterOfFace().x - face.getBoundingBox().width / 2f,
				face.getCenterOfFace().y - face.getBoundingBox().height / 2f,
				face.getCenterOfFace().x + face.getBoundingBox().width / 2f,
				face.getCenterOfFace().y + face.getBoundingBox().height / 2f
		);
		// Builds a new Rotation from the three angles instead of holding the FBFace's own object.
		this.rotation = new FBFace.Rotation(face.getRotation().yaw, face.getRotation().pitch, face.getRotation().roll);
		// Stored by reference, so the caller's array and the one returned by getTemplate are the
		// same object.
		this.template = template;
	}

	/**
	 * Create a face model from its JSON object
	 * @param jsonObject JSON object of the face model
	 * @throws JSONException if unable to parse the JSON object
	 */
	public RecognitionFace(JSONObject jsonObject) throws JSONException {
		id = jsonObject.getLong("id");
		JSONObject boundsObject = jsonObject.getJSONObject("bounds");
		// Each double passes through BigDecimal.valueOf before narrowing to float; missing bounds,
		// or any of its four keys, throws JSONException.
		bounds = new RectF(
				BigDecimal.valueOf(boundsObject.getDouble("left")).floatValue(),
				BigDecimal.valueOf(boundsObject.getDouble("top")).floatValue(),
				BigDecimal.valueOf(boundsObject.getDouble("right")).floatValue(),
				BigDecimal.valueOf(boundsObject.getDouble("bottom")).floatValue()
		);
		// Optional: a missing array leaves the eyes null, but an array that is present must hold
		// at least two point objects, and only the first two are read.
		JSONArray eyeCoordinatesJson = jsonObject.optJSONArray("eyeCoordinates");
		if (eyeCoordinatesJson != null) {
			eyeCoordinates = new PointF[2];
			eyeCoordinates[0] = new PointF(
					BigDecimal.valueOf(eyeCoordinatesJson.getJSONObject(0).getDouble("x")).floatValue(),
					BigDecimal.valueOf(eyeCoordinatesJson.getJSONObject(0).getDouble("y")).floatValue()
			);
			eyeCoordinates[1] = new PointF(
					BigDecimal.valueOf(eyeCoordinatesJson.getJSONObject(1).getDouble("x")).floatValue(),
					BigDecimal.valueOf(eyeCoordinatesJson.getJSONObject(1).getDouble("y")).floatValue()
			);
		} else {
			eyeCoordinates = null;
		}
		// Nose and mouth are optional and stay null when absent; an object that is present must
		// have both x and y.
		JSONObject noseObject = jsonObject.optJSONObject("nose");
		if (noseObject != null) {
			nose = new PointF(
					BigDecimal.valueOf(noseObject.getDouble("x")).floatValue(),
					BigDecimal.valueOf(noseObject.getDouble("y")).floatValue()
			);
		} else {
			nose = null;
		}
		JSONObject mouthObject = jsonObject.optJSONObject("mouth");
		if (mouthObject != null) {
			mouth = new PointF(
					BigDecimal.valueOf(mouthObject.getDouble("x")).floatValue(),
					BigDecimal.valueOf(mouthObject.getDouble("y")).floatValue()
			);
		} else {
			mouth = null;
		}
		// Without a rotation object the face is treated as facing straight ahead, with zero yaw,
		// pitch and roll.
		JSONObject rotationObject = jsonObject.optJSONObject("rotation");
		if (rotationObject != null) {
			rotation = new FBFace.Rotation(
				BigDecimal.valueOf(rotationObject.getDouble("yaw")).floatValue(),
				BigDecimal.valueOf(rotationObject.getDouble("pitch")).floatValue(),
				BigDecimal.valueOf(rotationObject.getDouble("roll")).floatValue()
			);
		} else {
			rotation = new FBFace.Rotation(0f, 0f, 0f);
		}
		// The template key is required; TemplateUtil decodes its Base64 string back to floats.
		template = TemplateUtil.base64ToFloatArray(jsonObject.getString("template"));
	}

	protected RecognitionFace(Parcel in) {
		super();
		// Fields are read in exactly the order writeToParcel writes them; changing one side
		// without the other misaligns every field that follows.
		id = in.readLong();
		eyeCoordinates = in.createTypedArray(PointF.CREATOR);
		nose = in.readParcelable(PointF.class.getClassLoader());
		mouth = in.readParcelable(PointF.class.getClassLoader());
		bounds = in.readParcelable(RectF.class.getClassLoader());
		template = in.createFloatArray();
		rotation = in.readParcelable(VerID.EulerAngleF.class.getClassLoader());
	}

	public static final Creator<RecognitionFace> CREATOR = new Creator<RecognitionFace>() {
		@Override
		public RecognitionFace createFromParcel(Parcel in) {
			return new RecognitionFace(in);
		}

		@Override
		public RecognitionFace[] newArray(int size) {
			return new RecognitionFace[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must mirror the Parcel constructor field for field.
		dest.writeLong(id);
		dest.writeTypedArray(eyeCoordinates, flags);
		dest.writeParcelable(nose, flags);
		dest.writeParcelable(mouth, flags);
		dest.writeParcelable(bounds, flags);
		dest.writeFloatArray(template);
		dest.writeParcelable(rotation, flags);
	}

	/**
	 * Convert the face model to its JSON representation
	 * @return JSON object
	 * @throws JSONException If unable to encode the JSON object
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		JSONObject boundsObject = new JSONObject();
		// Bounds and rotation are always written, so both the required bounds and the optional
		// rotation survive a round trip through the JSON constructor.
		boundsObject.putOpt("left", bounds.left);
		boundsObject.putOpt("top", bounds.top);
		boundsObject.putOpt("right", bounds.right);
		boundsObject.putOpt("bottom", bounds.bottom);
		json.put("bounds", boundsObject);
		JSONObject rotationObject = new JSONObject();
		rotationObject.put("yaw", rotation.yaw);
		rotationObject.put("pitch", rotation.pitch);
		rotationObject.put("roll", rotation.roll);
		json.put("rotation", rotationObject);
		// Null landmarks are left out of the JSON, which matches the constructor's optional reads
		// of these keys.
		if (eyeCoordinates != null) {
			JSONArray eyeCoordinatesArray = new JSONArray();
			for (PointF point : eyeCoordinates) {
				JSONObject pointObject = new JSONObject();
				pointObject.put("x", point.x);
				pointObject.put("y", point.y);
				eyeCoordinatesArray.put(pointObject);
			}
			json.put("eyeCoordinates", eyeCoordinatesArray);
		}
		if (nose != null) {
			JSONObject noseJson = new JSONObject();
			noseJson.put("x", nose.x);
			noseJson.put("y", nose.y);
			json.put("nose", noseJson);
		}
		if (mouth != null) {
			JSONObject mouthJson = new JSONObject();
			mouthJson.put("x", mouth.x);
			mouthJson.put("y", mouth.y);
			json.put("mouth", mouthJson);
		}
		// floatArrayToBase64 here is reversed by base64ToFloatArray in the JSON constructor.
		json.put("template", TemplateUtil.floatArrayToBase64(template));
		return json;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public PointF[] getEyeCoordinates() {
		return eyeCoordinates;
	}

	@Override
	public PointF getNose() {
		return nose;
	}

	@Override
	public PointF getMouth() {
		return mouth;
	}

	@Override
	public RectF getBounds() {
		return bounds;
	}

	@Override
	public FBFace.Rotation getRotation() {
		return rotation;
	}

	@Override
	public boolean isBackgroundProcessing() {
		return false;
	}

	@Override
	public boolean isDiscardable() {
		return false;
	}

	public float[] getTemplate() {
		return template;
	}

	/**
	 * Returns true regardless of the template's contents, as hasExtractedTemplate does.
	 */
	@Override
	public boolean isSuitableForRecognition() {
		return true;
	}

	@Override
	public boolean hasExtractedTemplate() {
		return true;
	}

	/**
	 * Get the face template as a base64 encoded string
	 * @return Base64 encoded face template
	 */
	public String getTemplateString() {
		return TemplateUtil.floatArrayToBase64(template);
	}

	@Override
	public PointF getCenterOfFace() {
		// Centre of the stored bounds; for a face built from an FBFace this equals that face's
		// centre, because the bounds were laid out symmetrically around it.
		return new PointF(bounds.centerX(), bounds.centerY());
	}
}

/*
 * Converts VerIDFace to and from Gson JSON. Serialising writes the bounds and rotation as plain
 * numbers and, when a template exists, the nested template plus a Base64 comparison template.
 * Deserialising reads back only the nested template and rebuilds the face from it, so the other
 * properties are output only.
 */
package com.dalvinex.ver_id.model;

import com.dalvinex.detreclib.util.TemplateUtil;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * JSON coder for Ver-ID face objects
 */
public class VerIDFaceCoder implements JsonSerializer<VerIDFace>, JsonDeserializer<VerIDFace> {

    @Override
    public VerIDFace deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // Without a "faceTemplate" object there is nothing to rebuild the face from, so output
        // written for a face that had no template is rejected here.
        if (!jsonObject.has("faceTemplate") || !jsonObject.get("faceTemplate").isJsonObject()) {
            throw new JsonParseException("The face may not be suitable for recognition");
        }
        FaceTemplate faceTemplate = context.deserialize(jsonObject.getAsJsonObject("faceTemplate"), FaceTemplate.class);
        VerIDFace face = null;
        try {
            // The constructor throws when the template has no data or yields no face; it is
            // rethrown as JsonParseException so Gson callers see one failure type.
            face = new VerIDFace(faceTemplate);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JsonParseException(e);
        }
        return face;
    }

    @Override
    public JsonElement serialize(VerIDFace src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("x", src.getBounds().left);
        jsonObject.addProperty("y", src.getBounds().top);
        jsonObject.addProperty("width", src.getBounds().width());
        jsonObject.addProperty("height", src.getBounds().height());
        jsonObject.addProperty("yaw", src.getRotation().yaw);
        jsonObject.addProperty("pitch", src.getRotation().pitch);
        jsonObject.addProperty("roll", src.getRotation().roll);
        FaceTemplate faceTemplate = src.getFaceTemplate();
        if (faceTemplate != null) {
            jsonObject.add("faceTemplate", context.serialize(faceTemplate));
            // A failure here is printed and skipped, leaving the object with "faceTemplate" but
            // without "comparisonTemplate".
            try {
                jsonObject.addProperty("comparisonTemplate", TemplateUtil.floatArrayToBase64(faceTemplate.getComparisonTemplate()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}

/*
 * Gson coder for authentication settings. On write it adds the user ID and the liveness level's
 * enum name to the JSON that the liveness detection coder produces. On read it sets those two
 * fields on the object the parent decodes. The level is applied through setLivenessDetection, so
 * the anti-spoofing methods follow the decoded level while the decoded bearings are kept.
 */
package com.dalvinex.ver_id.session;

import com.dalvinex.ver_id.VerID;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.EnumSet;

public class VerIDAuthenticationSessionSettingsCoder extends VerIDLivenessDetectionSessionSettingsCoder {

    @Override
    protected VerIDAuthenticationSessionSettings createSettings() {
        // Returns default authentication settings, with user ID "default" and face templates
        // included.
        return new VerIDAuthenticationSessionSettings();
    }

    @Override
    public JsonElement serialize(VerIDLivenessDetectionSessionSettings src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = super.serialize(src, typeOfSrc, context).getAsJsonObject();
        VerIDAuthenticationSessionSettings authSettings = (VerIDAuthenticationSessionSettings)src;
        jsonObject.addProperty("userId", authSettings.userId);
        // The level is written as its enum name, so valueOf on read maps it back to the same
        // constant.
        jsonObject.addProperty("livenessDetection", authSettings.getLivenessDetection().name());
        return jsonObject;
    }

    @Override
    public VerIDAuthenticationSessionSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // userId and livenessDetection are required on read, and an unknown level name throws
        // IllegalArgumentException. The bearings read by the parent are kept after the level is set.
        VerIDAuthenticationSessionSettings settings = (VerIDAuthenticationSessionSettings) super.deserialize(json, typeOfT, context);
        JsonObject jsonObject = json.getAsJsonObject();
        settings.userId = jsonObject.get("userId").getAsString();
        VerID.LivenessDetection livenessDetection = VerID.LivenessDetection.valueOf(jsonObject.get("livenessDetection").getAsString());
        if (livenessDetection != null) {
            // setLivenessDetection replaces both bearings and antiSpoofingMethods, but only
            // bearings are put back. For example, level NONE with bearings [STRAIGHT, LEFT] ends
            // with no anti-spoofing methods and bearings {STRAIGHT, LEFT}.
            EnumSet<VerID.Bearing> decodedBearings = settings.bearings;
            settings.setLivenessDetection(livenessDetection);
            settings.bearings = decodedBearings;
        }
        return settings;
    }
}

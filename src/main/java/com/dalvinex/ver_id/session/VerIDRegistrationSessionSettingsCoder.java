/*
 * Gson coder for registration settings. On write it adds the user ID, the append flag and the
 * bearings to register, in array order, to the base settings coder's JSON. On read it fills those
 * fields and derives the liveness level from how many bearings were decoded, because the level
 * itself is never written.
 */
package com.dalvinex.ver_id.session;

import com.dalvinex.ver_id.VerID;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class VerIDRegistrationSessionSettingsCoder extends VerIDSessionSettingsCoder<VerIDRegistrationSessionSettings> {

    @Override
    protected VerIDRegistrationSessionSettings createSettings() {
        // Returns defaults from the no-argument constructor: null user ID, REGULAR level, only
        // STRAIGHT to register, three results to collect and a 60000 ms expiry.
        return new VerIDRegistrationSessionSettings();
    }

    @Override
    public JsonElement serialize(VerIDRegistrationSessionSettings src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = super.serialize(src, typeOfSrc, context).getAsJsonObject();
        jsonObject.addProperty("userId", src.userId);
        jsonObject.addProperty("appendIfUserExists", src.appendIfUserExists);
        JsonArray bearingsToRegisterJsonArray = new JsonArray();
        for (VerID.Bearing bearing : src.bearingsToRegister) {
            bearingsToRegisterJsonArray.add(bearing.name());
        }
        jsonObject.add("bearingsToRegister", bearingsToRegisterJsonArray);
        return jsonObject;
    }

    @Override
    public VerIDRegistrationSessionSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        VerIDRegistrationSessionSettings settings = super.deserialize(json, typeOfT, context);
        JsonObject jsonObject = json.getAsJsonObject();
        // userId and appendIfUserExists are required: a missing key gives null from get, and the
        // call on it throws.
        settings.userId = jsonObject.get("userId").getAsString();
        settings.appendIfUserExists = jsonObject.get("appendIfUserExists").getAsBoolean();
        // When the key is absent or its value is not an array, the bearings already on the
        // instance are kept.
        if (jsonObject.has("bearingsToRegister")) {
            JsonElement bearingsToRegisterJsonElement = jsonObject.get("bearingsToRegister");
            if (bearingsToRegisterJsonElement.isJsonArray()) {
                JsonArray bearingsToRegisterJsonArray = jsonObject.getAsJsonArray("bearingsToRegister");
                ArrayList<VerID.Bearing> bearings = new ArrayList<>();
                for (JsonElement je : bearingsToRegisterJsonArray) {
                    // An unknown bearing name makes valueOf throw IllegalArgumentException.
                    VerID.Bearing bearing = VerID.Bearing.valueOf(je.getAsString());
                    if (bearing != null) {
                        bearings.add(bearing);
                    }
                }
                // toArray fills the presized array in place, so the JSON order is kept.
                settings.bearingsToRegister = new VerID.Bearing[bearings.size()];
                bearings.toArray(settings.bearingsToRegister);
            }
        }
        // The level is inferred: more than one bearing means STRICT, otherwise REGULAR. The
        // decoded bearings are kept after the level is set.
        VerID.Bearing[] decodedBearings = settings.bearingsToRegister;
        // For example, [STRAIGHT, LEFT] gives STRICT, which sets six bearings, and the next line
        // puts back the two decoded ones. An empty array has length 0 and gives REGULAR.
        settings.setLivenessDetection(settings.bearingsToRegister.length > 1 ? VerID.LivenessDetection.STRICT : VerID.LivenessDetection.REGULAR);
        settings.bearingsToRegister = decodedBearings;
        return settings;
    }
}

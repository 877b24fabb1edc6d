/*
 * Gson coder for liveness detection settings. It adds the bearings set, as an array of enum names,
 * to the JSON of the base settings coder, and rebuilds the set from that array on read.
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
import java.util.EnumSet;

public class VerIDLivenessDetectionSessionSettingsCoder extends VerIDSessionSettingsCoder<VerIDLivenessDetectionSessionSettings> {

    @Override
    protected VerIDLivenessDetectionSessionSettings createSettings() {
        // Returns settings with the five default bearings and two results to collect.
        return new VerIDLivenessDetectionSessionSettings();
    }

    @Override
    public JsonElement serialize(VerIDLivenessDetectionSessionSettings src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = super.serialize(src, typeOfSrc, context).getAsJsonObject();
        EnumSet<VerID.Bearing> bearings = src.bearings;
        JsonArray bearingsArray = new JsonArray();
        // An EnumSet iterates in enum declaration order, so the written array follows that order
        // rather than the order of insertion.
        for (VerID.Bearing bearing : bearings) {
            bearingsArray.add(bearing.name());
        }
        jsonObject.add("bearings", bearingsArray);
        return jsonObject;
    }

    @Override
    public VerIDLivenessDetectionSessionSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        VerIDLivenessDetectionSessionSettings settings = super.deserialize(json, typeOfT, context);
        JsonObject jsonObject = json.getAsJsonObject();
        // The bearings key is required: getAsJsonArray returns null when it is missing, and the
        // loop then throws.
        JsonArray bearingsArray = jsonObject.getAsJsonArray("bearings");
        // A fresh empty set replaces whatever set the instance held, so only the listed bearings
        // remain. An empty array yields an empty set, and repeated names collapse into one entry.
        settings.bearings = EnumSet.noneOf(VerID.Bearing.class);
        for (JsonElement bearingElement : bearingsArray) {
            // An unknown name makes valueOf throw IllegalArgumentException.
            VerID.Bearing bearing = VerID.Bearing.valueOf(bearingElement.getAsString());
            if (bearing != null) {
                settings.bearings.add(bearing);
            }
        }
        return settings;
    }
}

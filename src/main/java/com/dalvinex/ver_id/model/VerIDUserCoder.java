/*
 * Converts VerIDUser to and from Gson JSON with "userId" and an optional "bearings" array holding
 * enum names, unlike VerIDUser.toString, which writes bearing ordinals.
 */
package com.dalvinex.ver_id.model;

import com.dalvinex.ver_id.VerID;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.EnumSet;

public class VerIDUserCoder implements JsonSerializer<VerIDUser>, JsonDeserializer<VerIDUser> {
    @Override
    public VerIDUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        String userId = jsonObject.get("userId").getAsString();
        // "bearings" is omitted on serialisation when the set is empty
        JsonElement bearingsElement = jsonObject.get("bearings");
        JsonArray bearingsArray = bearingsElement != null && bearingsElement.isJsonArray() ? bearingsElement.getAsJsonArray() : null;
        EnumSet<VerID.Bearing> bearings = EnumSet.noneOf(VerID.Bearing.class);
        if (bearingsArray != null) {
            for (JsonElement bearingElement : bearingsArray) {
                // Enum.valueOf throws IllegalArgumentException for a name matching no bearing, so
                // one unknown name fails the whole parse; a repeated name is kept once because the
                // set holds each bearing at most once.
                VerID.Bearing bearing = VerID.Bearing.valueOf(bearingElement.getAsString());
                if (bearing != null) {
                    bearings.add(bearing);
                }
            }
        }
        return new VerIDUser(userId, bearings);
    }

    @Override
    public JsonElement serialize(VerIDUser src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", src.getUserId());
        JsonArray bearingsArray = new JsonArray();
        // The VerIDUser constructor replaces a null set with an empty one, so getBearings is not
        // null here; an EnumSet iterates in the enum's declaration order, so names are always
        // written in that order whatever order they were added in.
        for (VerID.Bearing bearing : src.getBearings()) {
            bearingsArray.add(bearing.name());
        }
        if (bearingsArray.size() > 0) {
            jsonObject.add("bearings", bearingsArray);
        }
        return jsonObject;
    }
}

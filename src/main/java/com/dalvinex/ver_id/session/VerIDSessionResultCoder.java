/*
 * serialize writes the top-level outcome, timestamp, retry count and users, then one object per
 * constituent result. deserialize rebuilds a result from timestamp and outcome, replays each
 * stored entry through addPositiveResult, restores the outcome that call overrides, re-adds users
 * bearing by bearing, then sets the retry count. Users and faces pass through the Gson context, so
 * their registered adapters decide their shape.
 */
package com.dalvinex.ver_id.session;

import android.net.Uri;

import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.model.VerIDFace;
import com.dalvinex.ver_id.model.VerIDUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson adapter for session results: outcome, time, retries, identified users and the collected
 * results with their faces (by face template), bearings and image Uris.
 */
public class VerIDSessionResultCoder implements JsonSerializer<VerIDSessionResult>, JsonDeserializer<VerIDSessionResult> {

    @Override
    public JsonElement serialize(VerIDSessionResult src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("outcome", src.outcome.name());
        json.addProperty("timestamp", src.timestamp);
        json.addProperty("retryCount", src.getRetryCount());
        json.add("users", context.serialize(src.getIdentifiedUsers()));
        JsonArray results = new JsonArray();
        for (VerIDSessionResult result : src.getConstituentResults()) {
            JsonObject jsonResult = new JsonObject();
            // bearing is always written, but imageUri and face only when non-null, so deserialize
            // must test for both.
            jsonResult.addProperty("bearing", result.getBearing().name());
            if (result.getImageUri() != null) {
                jsonResult.addProperty("imageUri", result.getImageUri().toString());
            }
            if (result.getFace() != null) {
                jsonResult.add("face", context.serialize(result.getFace()));
            }
            results.add(jsonResult);
        }
        json.add("results", results);
        return json;
    }

    @Override
    public VerIDSessionResult deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject json = jsonElement.getAsJsonObject();
        // valueOf throws IllegalArgumentException on an unknown outcome name; a missing outcome or
        // timestamp key makes json.get return null and the call throw a NullPointerException.
        VerIDSessionResult.Outcome outcome = VerIDSessionResult.Outcome.valueOf(json.get("outcome").getAsString());
        VerIDSessionResult sessionResult = new VerIDSessionResult(json.get("timestamp").getAsLong(), outcome);
        if (json.has("results")) {
            for (JsonElement element : json.getAsJsonArray("results")) {
                JsonObject jsonResult = element.getAsJsonObject();
                Uri imageUri = jsonResult.has("imageUri") ? Uri.parse(jsonResult.get("imageUri").getAsString()) : null;
                VerIDFace face = jsonResult.has("face") ? (VerIDFace) context.deserialize(jsonResult.get("face"), VerIDFace.class) : null;
                // Unlike imageUri and face, bearing is required: a missing or unknown name makes
                // this line throw.
                VerID.Bearing bearing = VerID.Bearing.valueOf(jsonResult.get("bearing").getAsString());
                // Each stored entry comes back as a SUCCESS result, because serialize does not
                // record a constituent's own outcome.
                sessionResult.addPositiveResult(new VerIDSessionResult(VerIDSessionResult.Outcome.SUCCESS, imageUri, face, bearing));
            }
        }
        // addPositiveResult marks the result a success: the stored outcome wins
        sessionResult.outcome = outcome;
        if (json.has("users")) {
            for (VerIDUser user : (VerIDUser[]) context.deserialize(json.get("users"), VerIDUser[].class)) {
                // A user with no bearings is still added once, with a null bearing, so it is not
                // dropped.
                if (user.getBearings().isEmpty()) {
                    sessionResult.addUser(user.getUserId(), null);
                }
                // Each bearing gets its own addUser call, so a user with two bearings yields two
                // calls.
                for (VerID.Bearing bearing : user.getBearings()) {
                    sessionResult.addUser(user.getUserId(), bearing);
                }
            }
        }
        // When the key is absent, setRetryCount is not called.
        if (json.has("retryCount")) {
            sessionResult.setRetryCount(json.get("retryCount").getAsInt());
        }
        return sessionResult;
    }
}

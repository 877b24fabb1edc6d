/*
 * Subclass coders supply a fresh settings object through createSettings. deserialize fills it only
 * from the keys that are present, so absent keys keep that object's values. serialize writes every
 * shared field but skips sessionLocale and videoURL when they are null. The key names are the same
 * ones VerIDSessionSettings.toJSON uses.
 */
package com.dalvinex.ver_id.session;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Gson adapter for the fields every session's settings share; subclasses add their own.
 */
public abstract class VerIDSessionSettingsCoder<T extends VerIDSessionSettings> implements JsonSerializer<T>, JsonDeserializer<T> {

    /**
     * Must return a new settings instance; its field values are what deserialize falls back on for
     * missing keys.
     */
    protected abstract T createSettings();

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        // A null apiSecret is written as a JSON null here, which deserialize skips through its
        // isJsonNull check.
        json.addProperty("apiSecret", src.apiSecret);
        json.addProperty("cameraId", src.cameraId);
        // name() throws a NullPointerException if cameraLensFacing was set to null.
        json.addProperty("cameraLensFacing", src.cameraLensFacing.name());
        if (src.sessionLocale != null) {
            // Stored as a BCP 47 language tag, which Locale.forLanguageTag reads back.
            json.addProperty("sessionLocale", src.sessionLocale.toLanguageTag());
        }
        json.addProperty("showResult", src.showResult);
        json.addProperty("includeFaceTemplatesInResult", src.includeFaceTemplatesInResult);
        json.addProperty("numberOfResultsToCollect", src.numberOfResultsToCollect);
        json.addProperty("expiryTime", src.expiryTime);
        json.addProperty("maxRetryCount", src.maxRetryCount);
        json.addProperty("cameraMirroring", src.cameraMirroring);
        if (src.videoURL != null) {
            json.addProperty("videoURL", src.videoURL.toString());
        }
        return json;
    }

    @Override
    public T deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject json = jsonElement.getAsJsonObject();
        T settings = createSettings();
        // Both checks are needed: serialize may write apiSecret as JSON null, and getAsString on a
        // JsonNull throws.
        if (json.has("apiSecret") && !json.get("apiSecret").isJsonNull()) {
            settings.apiSecret = json.get("apiSecret").getAsString();
        }
        if (json.has("cameraId")) {
            settings.cameraId = json.get("cameraId").getAsInt();
        }
        if (json.has("cameraLensFacing")) {
            // valueOf throws IllegalArgumentException for any name other than FRONT, BACK or
            // EXTERNAL.
            settings.cameraLensFacing = VerIDSessionSettings.CameraLensFacing.valueOf(json.get("cameraLensFacing").getAsString());
        }
        if (json.has("sessionLocale")) {
            // forLanguageTag does not reject ill-formed tags; it keeps whatever parts it can
            // parse.
            settings.sessionLocale = Locale.forLanguageTag(json.get("sessionLocale").getAsString());
        }
        if (json.has("showResult")) {
            settings.showResult = json.get("showResult").getAsBoolean();
        }
        if (json.has("includeFaceTemplatesInResult")) {
            settings.includeFaceTemplatesInResult = json.get("includeFaceTemplatesInResult").getAsBoolean();
        }
        if (json.has("numberOfResultsToCollect")) {
            settings.numberOfResultsToCollect = json.get("numberOfResultsToCollect").getAsInt();
        }
        if (json.has("expiryTime")) {
            settings.expiryTime = json.get("expiryTime").getAsLong();
        }
        if (json.has("maxRetryCount")) {
            settings.maxRetryCount = json.get("maxRetryCount").getAsInt();
        }
        if (json.has("cameraMirroring")) {
            settings.cameraMirroring = json.get("cameraMirroring").getAsBoolean();
        }
        if (json.has("videoURL")) {
            // Uri.parse does not validate the string, so any text is accepted as it stands.
            settings.videoURL = Uri.parse(json.get("videoURL").getAsString());
        }
        return settings;
    }
}

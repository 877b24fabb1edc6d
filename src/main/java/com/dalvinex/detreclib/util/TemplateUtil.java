package com.dalvinex.detreclib.util;

import android.util.Base64;

import java.nio.ByteBuffer;

/**
 * Utility class for template data conversion
 */
public class TemplateUtil {

    /**
     * Convert an array of float values to a string representation
     * @param floatArray float values
     * @return String representation of float values
     */
    public static final String floatArrayToBase64(float[] floatArray) {
        // Null or empty input yields null rather than an empty string.
        if (floatArray == null || floatArray.length == 0) {
            return null;
        }
        // Four bytes per float in ByteBuffer's default big-endian order. For example, 3 floats
        // become 12 bytes, which is 16 Base64 characters.
        ByteBuffer byteBuffer = ByteBuffer.allocate(floatArray.length * 4);
        for (float f : floatArray) {
            byteBuffer.putFloat(f);
        }
        // NO_WRAP keeps the output on a single line with no inserted line breaks.
        return Base64.encodeToString(byteBuffer.array(), Base64.NO_WRAP|Base64.NO_CLOSE);
    }

    /**
     * Convert template base 64 to float array
     * @return Parsed float array
     */
    public static float[] base64ToFloatArray(String base64) {
        if (base64 == null) {
            return null;
        }
        byte[] array = Base64.decode(base64, Base64.NO_WRAP|Base64.NO_CLOSE);
        ByteBuffer byteBuffer = ByteBuffer.allocate(array.length);
        byteBuffer.put(array);
        // put() left the position at the end, so it is rewound before reading.
        byteBuffer.position(0);
        // Trailing bytes that don't fill a whole float are ignored; 10 decoded bytes give 2
        // floats.
        float floats[] = new float[array.length/4];
        for (int i=0; i<floats.length; i++) {
            floats[i] = byteBuffer.getFloat();
        }
        return floats;
    }
}

/*
 * Bridges Java callers to a native face detection and recognition library and supplies the Android
 * Keystore encryption that goes with it. All state is static. The class initializer loads the
 * native libraries and opens the key store. initialize() must then run once before the native
 * calls and the RSA key path: it parses an XML resource into four typed config maps, prepares log
 * and database directories, picks a storage key alias and hands everything to the native context.
 * createKey, encryptData and decryptData choose their algorithm by which transformation name the
 * key alias contains, so the same alias must be used to encrypt and decrypt. The remaining helpers
 * average embedding vectors with Jama matrices and serialize float arrays to big-endian bytes.
 */
package com.dalvinex.detreclib;

import Jama.Matrix;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.dalvinex.ver_id.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.security.auth.x500.X500Principal;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Has only static members plus a protected constructor, so its behaviour is shared process-wide
 * and subclasses reach the protected native methods and config maps directly.
 */
public class DetRecLib {

    /**
     * Set true only as the last step of initialize() and cleared by destroy(). Because it is set
     * last, an exception anywhere in initialize() leaves it false, and a later call repeats the
     * full setup.
     */
    private static boolean mInitialized = false;
    /**
     * Filled with the application package name during initialize(); it is null before that.
     */
    private static String apiKey;

    protected static File filesDir;
    /**
     * The four config maps are replaced wholesale by each parseConfigXML call and are keyed by
     * each XML entry's name attribute. A get on a name the XML lacks returns null, which throws
     * NullPointerException wherever initialize() unboxes or parses it.
     */
    protected static Map<String, Boolean> config_booleans;
    protected static Map<String, String> config_strings;
    protected static Map<String, Integer> config_integers;
    protected static Map<String, String[]> config_string_arrays;
    /**
     * These three are copied from config only after the native context is initialized, for
     * Java-side use.
     */
    protected static boolean detect_smile;
    protected static boolean use_opencv_smile_detection;
    protected static float smile_detection_threshold;
    /**
     * Stays 1 until initialize() overwrites it from the string entry of the same name.
     */
    protected static float image_crop_area_multiplier = 1f;
    /**
     * Taken from landmark_tracking_quality_threshold, not quality_threshold, during initialize().
     */
    public static float face_quality_threshold;

    /**
     * Read by createKey's RSA branch for the certificate builder and the package name. It is null
     * before initialize() and after destroy().
     */
    private static Context context;

    /**
     * Stays null if opening it failed in the class initializer; that failure is only logged.
     */
    private static KeyStore keyStore;
    /**
     * Caches AES SecretKey objects by alias so the key store lookup runs once per alias. Only
     * encryptData's AES branch and processAESAlgorithmDecryption read or fill it.
     */
    protected static HashMap<String, SecretKey> keyStoreCache = new HashMap<>();

    static
    {
        // jni libraries
        System.loadLibrary("gnustl_shared");
        // Native libraries are loaded before anything else, gnustl_shared ahead of detrec, so the
        // native methods declared at the end are linked as soon as the class is usable.
        System.loadLibrary("detrec");

        try {
            // load(null) is how the Android Keystore provider is opened; it takes no stream or
            // password.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } catch (Exception e) {
            Log.e("DetRecLib", "Cannot instantiate AndroidKeyStore");
        }

        //pipe native stderr to logcat
        new Thread(){
            // Runs the stderr forwarding on its own thread so the static initializer returns
            // without waiting on it.
            @Override
            public void run(){
                nativePipeSTDERRToLogcat();
            }
        }.start();
    }

    /**
     * Creates an AES key inside the Android Keystore under the given alias. The key is restricted
     * to GCM with no padding, the same transformation that encryptData and
     * processAESAlgorithmDecryption request. The key material stays in the key store and only the
     * alias identifies it. Needs API 23, which createKey checks before calling.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void processAESAlgorithmCreation(String keyAlias) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // Generate the key
        KeyGenerator keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

        // Set the alias of the entry in Android KeyStore where the key will appear
        // and the constrains (purposes) in the constructor of the Builder
        keyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)

                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        keyGenerator.generateKey();
    }

    // create or return existing key
    public static String createKey(String keyAlias) throws KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException, CertificateException {

        // if this is being called with a null or empty string, generate a uuid and set it
        if ((keyAlias == null) || (keyAlias.equals(""))){
            keyAlias = UUID.randomUUID().toString();
        }

        // does key already exist
        if (keyExists(keyAlias)){
            // An existing alias is returned untouched whatever algorithm it names, so repeated
            // calls with the same alias do not replace a key. keyExists also reports true for any
            // alias containing No Encryption, so those return here.
            Log.w("DetRecLib", "Key with alias: " + keyAlias +" already exists.");
            return keyAlias;
        }
        // contains "AES/XXX/XXX"
        else if (keyAlias.contains("AES")) {

            // check correct version
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                processAESAlgorithmCreation(keyAlias);
            }
            else
            {
                // On API levels below 23 an AES alias fails here rather than falling through to
                // the RSA or No Encryption tests.
                throw new KeyStoreException("Running OS build version "+android.os.Build.VERSION.SDK_INT+ " does not support AES encryption algorithm");
            }
        }
        // contains "RSA/XXX/XXX" (must start from API 18)
        else if ((keyAlias.contains("RSA")) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)) {

            // certificate validity: from one hour ago until 666 years from now
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            start.add(Calendar.HOUR, -1);
            end.add(Calendar.YEAR, 666);
            // The pair is generated inside the Android Keystore under keyAlias, with a certificate
            // whose subject combines the alias and the package name. This branch reads the static
            // context, so initialize() must have run first.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");

            // create certificate

            KeyPairGeneratorSpec builder = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(keyAlias)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .setSerialNumber(BigInteger.valueOf(1))
                    .setSubject(new X500Principal(String.format("CN=%s, OU=%s", keyAlias, context.getPackageName())))
                    .build();
            keyGen.initialize(builder);

            keyGen.generateKeyPair();
            keyStore.load(null);

            // end create certificate
        }
        else if (keyAlias.contains("No Encryption")){
            // nothing to create
        }
        else {
            // Reached for aliases naming no known algorithm. RSA aliases on API levels below 18
            // also end here, since the RSA test above checks the version too.
            throw new KeyStoreException("No valid encryption algorithm selected");
        }

        // Returns the alias actually used, which is the generated UUID when the caller passed null
        // or an empty string. Callers must keep this value to encrypt or decrypt later.
        return keyAlias;
    }

    /**
     * Treats any alias containing No Encryption as present without touching the key store; every
     * other alias is looked up by its exact name. A null key throws NullPointerException at
     * contains.
     */
    public static boolean keyExists(String key) throws KeyStoreException {

        if (key.contains("No Encryption")) {
            return true;
        }
        else
            return keyStore.containsAlias(key);
    }

    /**
     * Splits array into consecutive copies of chunkSize bytes, the last holding the remainder.
     * Example: 600 bytes at 245 gives ceil(600/245) = 3 chunks of 245, 245 and 110 bytes, and an
     * empty array gives zero chunks. The division is done in double because integer division would
     * round 600/245 down to 2 and drop the tail.
     */
    private static byte[][] chunkArray(byte[] array, int chunkSize) {
        int numOfChunks = (int) Math.ceil((double) array.length / chunkSize);
        byte[][] output = new byte[numOfChunks][];

        for(int i = 0; i < numOfChunks; ++i) {
            int start = i * chunkSize;

            int length = Math.min(array.length - start, chunkSize);

            byte[] temp = new byte[length];
            System.arraycopy(array, start, temp, 0, length);
            output[i] = temp;
        }

        return output;
    }

    /**
     * Concatenates the arrays in order into one new array, sized by a first pass over their
     * lengths. It is the inverse of chunkArray and also joins the interleaved length headers and
     * cipher blocks built in encryptData.
     */
    private static byte[] mergeArray(byte[][] arrays) {
        int size = 0;
        for(byte[] a : arrays)
            size += a.length;
        byte[] res = new byte[size];
        int destPos = 0;
        for(byte[] a: arrays) {
            System.arraycopy(a, 0, res, destPos, a.length);
            destPos += a.length;
        }
        return res;
    }

    /**
     * Copies length bytes starting at offset. System.arraycopy throws IndexOutOfBoundsException if
     * that range runs past inputArray, which is what a truncated header or record produces in the
     * decrypt paths.
     */
    private static byte[] getSubsetArray(byte[] inputArray, int offset, int length){
        byte[] outputArray = new byte[length];

        System.arraycopy(inputArray, offset, outputArray, 0, length);

        return outputArray;
    }

    /**
     * Reads the first four bytes as a big-endian int, the inverse of intToBytes. Each byte is
     * masked with 0xFF because Java bytes are signed: without the mask 0xF5 would widen to
     * 0xFFFFFFF5 and its sign bits would overwrite the higher bytes. Example: {0, 0, 0, 0xF5}
     * gives 245.
     */
    private static int intFromBytes(byte[] bytes){
        return (bytes[0] & 0xFF) << 24 |
                (bytes[1] & 0xFF) << 16 |
                (bytes[2] & 0xFF) << 8 |
                (bytes[3] & 0xFF);
    }

    /**
     * Writes input most significant byte first. This is the 4-byte length header used in every
     * encrypted layout; for example 245 becomes {0x00, 0x00, 0x00, 0xF5}.
     */
    private static byte[] intToBytes(int input){

        byte[] outputArray = new byte[4];

        outputArray[0] = (byte) ((input >> 24) & 0xFF);
        outputArray[1] = (byte) ((input >> 16) & 0xFF);
        outputArray[2] = (byte) ((input >> 8) & 0xFF);
        outputArray[3] = (byte) (input & 0xFF);

        return outputArray;
    }

    /**
     * Picks the cipher from the transformation name found in keyAlias. Every algorithm emits
     * records, each a 4-byte big-endian length followed by bytes. For RSA there is one record per
     * plaintext chunk, holding the chunk's plain length and its cipher block. For AES there is an
     * IV record and then a ciphertext record. Unrecognised names return null.
     */
    public static byte[] encryptData(String keyAlias, byte[] data) throws NoSuchAlgorithmException,
            UnrecoverableEntryException, KeyStoreException, NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {

        Log.v("DetRecLib", "Encrypting");

        KeyStore.PrivateKeyEntry privateKeyEntry;
        Cipher input;

        // contains "RSA/XXX/XXX"
        if (keyAlias.contains("RSA/ECB/PKCS1Padding")){

            // Encryption needs only the public key, taken from the certificate stored with the key
            // pair.
            privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyAlias, null);
            input = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            input.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());

            byte[][] unEncryptedDataChunks;
            byte[][] encryptedDataChunks;

            // chunk the array
            unEncryptedDataChunks = chunkArray(data, 245); // RSA unpadded data can only be 2048 bits -= PKCS1Padding standard adds a 11 byte padding scheme to data

            // make space for length identifiers
            encryptedDataChunks = new byte[(unEncryptedDataChunks.length * 2)][];

            // Each chunk becomes a 4-byte header with its plaintext length, followed by its cipher
            // block. Example: 600 bytes gives chunks of 245, 245 and 110. With 256-byte blocks
            // from a 2048-bit key the output is 3 × (4 + 256) = 780 bytes, which is why
            // decryptData splits on 260.
            for (int i = 0; i < (unEncryptedDataChunks.length); i++) {
                encryptedDataChunks[i*2] = intToBytes(unEncryptedDataChunks[i].length);
                encryptedDataChunks[(i*2) +1] = input.doFinal(unEncryptedDataChunks[i]);
                Log.v("DetRecLib", String.format("Encryption: Input into cipher %d bytes, output %d bytes, length size %d bytes"
                        ,unEncryptedDataChunks[i].length,encryptedDataChunks[(i*2) +1].length,encryptedDataChunks[i*2].length));
            }

            data = mergeArray(encryptedDataChunks);
        }
        else if (keyAlias.contains("RSA/ECB/NoPadding")){
            privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyAlias, null);
            input = Cipher.getInstance("RSA/ECB/NoPadding");
            input.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());

            byte[][] unEncryptedDataChunks;
            byte[][] encryptedDataChunks;

            // chunk the array
            unEncryptedDataChunks = chunkArray(data, 255); // RSA unpadded data must stay below the 2048 bit modulus

            // make space for length identifiers
            encryptedDataChunks = new byte[(unEncryptedDataChunks.length * 2)][];

            // Same record layout as the PKCS#1 branch. Here the header is what lets decryptData
            // recover a short chunk from a full-size block; for example, a 10-byte final chunk
            // still yields a 256-byte cipher block and its header records 10.
            for (int i = 0; i < (unEncryptedDataChunks.length); i++) {
                encryptedDataChunks[i*2] = intToBytes(unEncryptedDataChunks[i].length);
                encryptedDataChunks[(i*2) +1] = input.doFinal(unEncryptedDataChunks[i]);
                Log.v("DetRecLib", String.format("Encryption: Input into cipher %d bytes, output %d bytes, length size %d bytes"
                        ,unEncryptedDataChunks[i].length,encryptedDataChunks[(i*2) +1].length,encryptedDataChunks[i*2].length));
            }

            data = mergeArray(encryptedDataChunks);
        }
        else if (keyAlias.contains("AES/GCM/NoPadding")){

            // a SecretKey or PrivateKeyEntry?
            SecretKey key;

            // Obtaining a SecretKey can be a time consuming task. If we'll use the same key
            // more than once then we keep it in a hashmap for later use
            if (keyStoreCache.containsKey(keyAlias)){
                key = keyStoreCache.get(keyAlias);
            }
            else {
                KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)keyStore.getEntry(keyAlias, null);
                key = secretKeyEntry.getSecretKey();

                keyStoreCache.put(keyAlias, key);
            }

            // Initializing without parameters lets the key store generate a fresh IV for this
            // call, which getIV then returns. The IV must be stored with the output because
            // decryption cannot recreate it.
            input = Cipher.getInstance("AES/GCM/NoPadding");
            input.init(Cipher.ENCRYPT_MODE, key);

            byte[][] unEncryptedDataChunks;
            byte[][] encryptedDataChunks;

            byte[] iv = input.getIV();
            // doFinal returns the ciphertext with the GCM authentication tag appended.
            byte[] outputData = input.doFinal(data);

            unEncryptedDataChunks = new byte[][]{iv, outputData};

            // make space for length identifiers
            encryptedDataChunks = new byte[(unEncryptedDataChunks.length * 2)][];

            // Unlike the RSA branches, nothing is enciphered in this loop; it only prefixes the IV
            // and the ciphertext with their lengths. Example: a 12-byte IV and 100 bytes of data,
            // which become 116 bytes with a 16-byte tag, produce 4 + 12 + 4 + 116 = 136 bytes.
            for (int i = 0; i < (unEncryptedDataChunks.length); i++) {
                encryptedDataChunks[i*2] = intToBytes(unEncryptedDataChunks[i].length);
                encryptedDataChunks[(i*2) +1] = unEncryptedDataChunks[i];
                Log.v("DetRecLib", String.format("Encryption: Input into cipher %d bytes, output %d bytes, length size %d bytes"
                        ,unEncryptedDataChunks[i].length,encryptedDataChunks[(i*2) +1].length,encryptedDataChunks[i*2].length));
            }

            data = mergeArray(encryptedDataChunks);
        }
        else if (!keyAlias.contains("No Encryption")){
            // unknown algorithm
            return null;
        }

        return data;
    }

    /**
     * Reverses the AES layout written by encryptData. Offset 0 holds the IV length and the IV
     * follows at 4; the ciphertext length sits at ivLength + 4 and the ciphertext starts at
     * ivLength + 8. Example: with a 12-byte IV the second header is read from bytes 16 to 19 and
     * the ciphertext from byte 20. The key comes from keyStoreCache when present. A wrong tag or
     * altered bytes make doFinal throw instead of returning data.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static byte[] processAESAlgorithmDecryption(String keyAlias, byte[] data) throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        // AES decryption
        byte[] ivLengthSize;
        byte[] ivData;
        byte[] decryptedLengthSize;
        int ivLength;
        int decryptedLength;

        //separate iv
        ivLengthSize = getSubsetArray(data, 0, 4);
        ivLength = intFromBytes(ivLengthSize);

        ivData = getSubsetArray(data, 4, ivLength);

        //separate decrypted data
        decryptedLengthSize = getSubsetArray(data, ivLength + 4, 4);
        decryptedLength = intFromBytes(decryptedLengthSize);

        data = getSubsetArray(data, ivLength + 8, decryptedLength);

        // decrypt
        // a SecretKey or PrivateKeyEntry?
        SecretKey key;

        // Obtaining a SecretKey can be a time consuming task. If we'll use the same key
        // more than once then we keep it in a hashmap for later use
        if (keyStoreCache.containsKey(keyAlias)){
            key = keyStoreCache.get(keyAlias);
        }
        else {
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)keyStore.getEntry(keyAlias, null);
            key = secretKeyEntry.getSecretKey();

            keyStoreCache.put(keyAlias, key);
        }

        Cipher input = Cipher.getInstance("AES/GCM/NoPadding");

        GCMParameterSpec spec = new GCMParameterSpec(128, ivData);
        input.init(Cipher.DECRYPT_MODE, key, spec);

        data = input.doFinal(data);

        return data;

    }

    /**
     * Chooses the inverse of encryptData from the same substring tests and returns the recovered
     * plaintext. An alias containing No Encryption returns the input array itself, and an unknown
     * name returns null. The RSA branches assume every record is exactly 260 bytes: a 4-byte
     * header and a 256-byte block.
     */
    public static byte[] decryptData(String keyAlias, byte[] data) throws NoSuchAlgorithmException,
            UnrecoverableEntryException, KeyStoreException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {

        Log.v("DetRecLib", "Decrypting");

        KeyStore.PrivateKeyEntry privateKeyEntry;
        Cipher output;

        // contains "RSA/XXX/XXX"
        if (keyAlias.contains("RSA/ECB/PKCS1Padding")){

            privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyAlias, null);
            output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Decryption uses the private key from the same key pair entry whose certificate
            // supplied the public key in encryptData.
            output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

            byte[][] encryptedDataChunks;
            byte[][] decryptedDataChunks;
            byte[] lengthSize;
            int decryptedLength;

            // chunk the array (4 byte length + 256 byte cipher block)
            encryptedDataChunks = chunkArray(data, 260); //2048 bit hard coded

            decryptedDataChunks = new byte[encryptedDataChunks.length][];

            // Example: 780 bytes split into three 260-byte records. Each record's block is
            // deciphered, then cut to its header's length of 245, 245 and 110, and the pieces
            // merge back to the original 600 bytes.
            for (int i = 0; i < encryptedDataChunks.length; i++) {
                lengthSize = getSubsetArray(encryptedDataChunks[i], 0, 4);
                decryptedLength = intFromBytes(lengthSize);

                decryptedDataChunks[i] = output.doFinal(getSubsetArray(encryptedDataChunks[i], 4, encryptedDataChunks[i].length -4));
                // PKCS#1 unpadding already returns the original chunk, so this cut keeps the
                // leading bytes and changes nothing when the header matches.
                decryptedDataChunks[i] = getSubsetArray(decryptedDataChunks[i], 0, decryptedLength);
                Log.v("DetRecLib", String.format("Decryption: Input into cipher %d bytes, output %d bytes"
                        ,encryptedDataChunks[i].length,decryptedDataChunks[i].length));
            }

            data = mergeArray(decryptedDataChunks);
        }
        else if (keyAlias.contains("RSA/ECB/NoPadding")){
            privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyAlias, null);
            output = Cipher.getInstance("RSA/ECB/NoPadding");
            output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

            byte[][] encryptedDataChunks;
            byte[][] decryptedDataChunks;
            byte[] lengthSize;
            int decryptedLength;

            // chunk the array (4 byte length + 256 byte cipher block)
            encryptedDataChunks = chunkArray(data, 260); //2048 bit hard coded

            decryptedDataChunks = new byte[encryptedDataChunks.length][];

            for (int i = 0; i < encryptedDataChunks.length; i++) {
                lengthSize = getSubsetArray(encryptedDataChunks[i], 0, 4);
                decryptedLength = intFromBytes(lengthSize);

                // Example: a 10-byte chunk decrypts to a 256-byte block whose last 10 bytes are
                // the data, so the copy below starts at offset 246.
                decryptedDataChunks[i] = output.doFinal(getSubsetArray(encryptedDataChunks[i], 4, encryptedDataChunks[i].length - 4));
                // doFinal pads decrypted to left with 0's keep the last x bytes.
                decryptedDataChunks[i] = getSubsetArray(decryptedDataChunks[i], (decryptedDataChunks[i].length - decryptedLength), decryptedLength);
                Log.v("DetRecLib", String.format("Decryption: Input into cipher %d bytes, output %d bytes"
                        ,encryptedDataChunks[i].length,decryptedDataChunks[i].length));
            }

            data = mergeArray(decryptedDataChunks);
        }
        else if (keyAlias.contains("AES/GCM/NoPadding")){

            // Only API 23 and later reach the AES path; older versions throw, matching createKey's
            // refusal to make AES keys there.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                data = processAESAlgorithmDecryption(keyAlias, data);
            }
            else
            {
                throw new KeyStoreException("Running OS build version "+Build.VERSION.SDK_INT+ " does not support AES encryption algorithm");
            }

        }
        else if (!keyAlias.contains("No Encryption")){
            // unknown algorithm
            return null;
        }

        return data;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Uses the default config type string and keeps the existing recognition database.
     */
    public static void initialize(Context context, File filesDir) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {
        initialize(context, filesDir, "FotoTiger", false);
    }

    /**
     * Runs once until destroy(); a second call only logs and returns. Order matters: the config
     * maps must be parsed before initializeAssets and the native call read them. mInitialized is
     * set last, so a failure part way leaves the class uninitialized. Only the storage key alias
     * is chosen here; no key is created in this method.
     */
    public static void initialize(Context context, File filesDir, String config_type, boolean reset_db) throws FileNotFoundException, SQLiteException, IOException, OutOfMemoryError, Exception, Error {

        if(isInitialized()) {
            Log.w("DetRecLib", "initialize() was already called before - can only be called once");
            return;
        }

        // Keeps the application context so the long-lived static reference does not hold on to the
        // caller's Activity.
        DetRecLib.context = context.getApplicationContext();

        DetRecLib.filesDir = filesDir;

        apiKey = context.getApplicationContext().getPackageName();

        Resources resources = context.getResources();

        // parse XML
        XmlResourceParser xpp;

        // Only the listed spellings are accepted. Any other config_type throws
        // FileNotFoundException before any state beyond context, filesDir and apiKey has changed.
        switch (config_type) {
            case "verid":
            case "ver-id":
            case "VerID":
            case "Ver-ID":
                xpp = resources.getXml(R.xml.config_verid);
                break;
            case "fototiger":
            case "FotoTiger":
                xpp = resources.getXml(R.xml.config_fototiger);
                break;
            default:
                throw new FileNotFoundException("Config type passed not valid: " + config_type);
        }


        boolean parsed;
        // The finally block closes the parser whether parsing returns or throws.
        try {
            parsed = parseConfigXML(xpp);
        } finally {
            xpp.close();
        }
        // parseConfigXML returns false only on XML or I/O errors, which are turned into this
        // exception here.
        if (!parsed)
        {
            throw new FileNotFoundException("Error parsing config type: " + config_type);
        }

        // initialize assets: DB and JNI Logs
        initializeAssets(context, filesDir, reset_db);

        // Thresholds are stored as string arrays and parsed to floats here. A missing array throws
        // NullPointerException and a non-numeric item throws NumberFormatException.
        float[] recognition_thresholds = new float[config_string_arrays.get("recognition_thresholds").length];
        for (int i = 0; i < config_string_arrays.get("recognition_thresholds").length; i++) {
            recognition_thresholds[i] = Float.parseFloat(config_string_arrays.get("recognition_thresholds")[i]);
        }
        float[] authentication_thresholds = new float[config_string_arrays.get("authentication_thresholds").length];
        for (int i = 0; i < config_string_arrays.get("authentication_thresholds").length; i++) {
            authentication_thresholds[i] = Float.parseFloat(config_string_arrays.get("authentication_thresholds")[i]);
        }

        Log.i("DetRecLib", "Current OS version detected as: " + Integer.toString(android.os.Build.VERSION.SDK_INT));

        // custom option to programmaticly disable storage encryption. Default false
        Bundle manifestMetaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // Storage encryption is turned off only through this manifest meta-data flag; with no
        // meta-data or no such key it stays on.
        boolean disableStorageEncryption = false;
        if (manifestMetaData != null && manifestMetaData.containsKey("com.dalvinex.verid.disableStorageEncryption")) {
            disableStorageEncryption = manifestMetaData.getBoolean("com.dalvinex.verid.disableStorageEncryption", disableStorageEncryption);
        }

        // The alias stays No Encryption when encryption is disabled or the API level is below 18.
        // API 23 and later use current_encryption_key_alias_2, and API 18 to 22 use
        // current_encryption_key_alias_3.
        String currentEncryptionKeyAlias = "No Encryption";
        if (!disableStorageEncryption)
        {
            // get the encryption key alias based on current OS version
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // use config alias
                currentEncryptionKeyAlias = DetRecLib.config_strings.get("current_encryption_key_alias_2");
            } else if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                // use config alias
                currentEncryptionKeyAlias = DetRecLib.config_strings.get("current_encryption_key_alias_3");
            }

        }

        // Arguments must keep the exact order and types of the native signature below. Float
        // settings live in string entries because parseConfigXML only handles string, bool,
        // integer and string-array, so they are converted with Float.valueOf here. Integer and
        // Boolean values are unboxed, so any missing key throws NullPointerException before the
        // native call runs. filesDir is passed as both source and destination directory.
        initializeContextJNI(
                filesDir.toString(),
                filesDir.toString(),
                "VerIDModels",
                config_strings.get("jni_db_path_name") + "/" + config_strings.get("jni_rec_db_name"),
                currentEncryptionKeyAlias,
                config_integers.get("matrix_template_version"),
                config_integers.get("detector_version"),
                config_integers.get("eye_detection_variant"),
                Float.valueOf(DetRecLib.config_strings.get("detection_size_range")),
                Float.valueOf(DetRecLib.config_strings.get("detection_size_range_cropped")),
                config_integers.get("detection_roll_range_large"),
                config_integers.get("detection_roll_range_small"),
                config_integers.get("detection_yaw_range_large"),
                config_integers.get("detection_yaw_range_small"),
                Float.valueOf(DetRecLib.config_strings.get("detection_confidence_threshold")),
                Float.valueOf(DetRecLib.config_strings.get("quality_threshold")),
                Float.valueOf(DetRecLib.config_strings.get("landmark_tracking_quality_threshold")),
                config_booleans.get("force_grayscale_conversion"),
                config_booleans.get("attempt_multi_threading"),
                config_strings.get("jni_logs_path_name"),
                config_strings.get("jni_logs_level"),
                config_integers.get("jni_logs_file_max"),
                config_booleans.get("normalize_face_coordinates"),
                config_integers.get("default_security_level"),
                config_integers.get("default_subject_suggestion_accuracy"),
                config_booleans.get("perform_authentication_using_subject_template"),
                recognition_thresholds,
                authentication_thresholds,
                config_booleans.get("detect_smile"),
                config_integers.get("yaw_pitch_variant"),
                config_integers.get("lighting_compensation"),
                config_integers.get("lighting_matrix"),
                config_integers.get("pose_compensation"),
                Float.valueOf(config_strings.get("authentication_threshold_ID_card"))
        );

        // detect_smile is sent to the native side above and also kept here for Java callers.
        detect_smile = config_booleans.get("detect_smile");
        use_opencv_smile_detection = config_booleans.get("use_opencv_smile_detection");

        // smile threshold
        smile_detection_threshold = Float.valueOf(
                use_opencv_smile_detection ?
                        DetRecLib.config_strings.get("smile_detection_threshold_open_cv") :
                        DetRecLib.config_strings.get("smile_detection_threshold_mouth_curve")
        );

        // quality threshold
        face_quality_threshold = Float.valueOf(DetRecLib.config_strings.get("landmark_tracking_quality_threshold"));

        image_crop_area_multiplier = Float.valueOf(DetRecLib.config_strings.get("image_crop_area_multiplier"));

        mInitialized = true;

    }
    /**
     * Clears context first, even when not initialized. It then drops the flag before tearing down
     * the native context, so isInitialized reports false from that point and initialize() may
     * later rebuild everything.
     */
    public static void destroy() throws SQLiteException, OutOfMemoryError, Error {


        context = null;

        if(!isInitialized()) {
            Log.w("DetRecLib", "destroy() cannot be called without the context & resources loaded.");
        }
        else {

            mInitialized = false;

            // TODO check if threads & jni-destroy finished processing crash if not.
            destroyContextJNI();

        }

    }

    /**
     * Resolves jni_logs_path_name the same way initializeAssets does: a value starting with / is
     * used as an absolute path, and any other value is taken relative to filesDir. Throws until
     * initialize() has succeeded, because the config maps are not filled before that.
     */
    public static String getLogFilesDir(Context ctx) throws Exception, Error {

        if(!isInitialized()) {
            throw new Exception("Must call initialize() before call to getLogFilesDir()");
        }
        else {
            Resources res = ctx.getResources();
            String jni_logs_path_name = config_strings.get("jni_logs_path_name");
            return (jni_logs_path_name.startsWith("/") ? new File(jni_logs_path_name) : new File(filesDir, jni_logs_path_name)).toString();
        }

    }

    /**
     * Expects the parser to stand on the first child element of a string-array. Each loop turn
     * skips events until a text node, stores it, and advances once more over the item's end tag,
     * so the loop stops only at the string-array's own end tag. The buffer holds 1000 entries and
     * the result is trimmed to the count read. Example: items 0.5 and 0.7 give {"0.5", "0.7"}.
     */
    private static String[] parseStringArray(XmlResourceParser parser) throws XmlPullParserException, IOException  {

        String[] output = new String[1000];
        int entries = 0;

        while(parser.next() != XmlPullParser.END_TAG)
        {
            if(parser.getEventType() != XmlPullParser.TEXT) {
                continue;
            }

            output[entries] = parser.getText();
            parser.next();
            entries ++;
        }

        return Arrays.copyOfRange(output, 0, entries);
    }

    /**
     * Walks the whole document once, creating fresh maps so values from an earlier parse do not
     * survive. For each element other than resources it reads the name attribute and looks one
     * event ahead. Text is stored as a string, bool or integer under that name, while a child
     * element marks a string-array whose items parseStringArray consumes. Later duplicates
     * overwrite earlier ones, and other element types and empty elements are ignored.
     */
    private static boolean parseConfigXML(XmlResourceParser parser) {


        config_strings = new HashMap<>(200);
        config_integers = new HashMap<>(200);
        config_booleans = new HashMap<>(200);
        config_string_arrays = new HashMap<>(200);

        int eventType = -1;

        // parse XML
        try {

            // eventType starts at -1 so the loop body runs before any event has been read.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                eventType = parser.next();
                if (eventType == XmlResourceParser.START_TAG) {

                    String type = parser.getName();

                    // skip this
                    if (type.equals("resources")) {
                        continue;
                    }

                    String key = parser.getAttributeValue(null, "name");

                    parser.next();
                    if (parser.getEventType() == XmlResourceParser.TEXT) {
                        switch (type) {
                            case "string":
                                config_strings.put(key, parser.getText());
                                break;
                            case "bool":
                                // Boolean.valueOf yields true only for the text true in any letter
                                // case; any other text becomes false.
                                config_booleans.put(key, Boolean.valueOf(parser.getText()));
                                break;
                            case "integer":
                                // A non-numeric integer throws NumberFormatException, which the
                                // catches below do not handle, so it reaches initialize()'s
                                // caller.
                                config_integers.put(key, Integer.valueOf(parser.getText()));
                                break;

                        }
                    }
                    else if (parser.getEventType() == XmlResourceParser.START_TAG) {
                        switch (type) {
                            case "string-array":

                                String[] output = parseStringArray(parser);
                                config_string_arrays.put(key, output);
                                break;
                            default:
                                break;

                        }

                    }
                }
            }
            // Returns true once END_DOCUMENT has been reached.
            return true;

        }
        catch (XmlPullParserException e){
            Log.e("DetRecLib", "XML parse error");
            return false;
        }
        catch (IOException e){
            Log.e("DetRecLib", "XML parse error");
            return false;
        }

    }

    /**
     * Compute the mean of multiple vectors
     * @param embeddings The embeddings to compute the vector for
     * @return The vector representing the mean of multiple vectors
     */
    public static double[] getMeanVector(double[][] embeddings) throws Exception {
        return getMean_helper(embeddings, null);
    }

    /**
     * Compute the weighted mean of multiple embeddings and weights
     * @param embeddings The embeddings to compute the vector for
     * @param weights The weight for each embedding in the <code>embeddings</code> parameter - make sure this is the same length.
     *                Or <code>null</code> for an unweighted mean
     * @return A vector representing the weighted mean of multiple vectors
     */
    public static double[] getWeightedMeanVector(double[][] embeddings, double[] weights) throws Exception {
        return getMean_helper(embeddings, weights);
    }

    /**
     * Compute the mean of multiple vectors, rejecting the outliers
     * @param embeddings The embeddings to compute the vector for
     * @param rejectFractionOutliers Fraction of data to trim (treat as outliers) - value between 0 and 1 inclusive
     * @return The weighted vector representing the mean of multiple embeddings, minus the outliers
     */
    public static double[] getMeanVectorRejectOutliers(double[][] embeddings,float rejectFractionOutliers) throws Exception {
        return rejectOutliers_helper(embeddings, null, rejectFractionOutliers);
    }

    /**
     * Compute the weighted mean of multiple embeddings and weights, rejecting the outliers
     * @param embeddings The embeddings to compute the vector for
     * @param weights The weight for each embedding in the <code>embeddings</code> parameter - make sure this is the same length.
     * @param rejectFractionOutliers Fraction of data to trim (treat as outliers) - value between 0 and 1 inclusive
     * @return The weighted vector representing the mean of multiple embeddings, minus the outliers
     */
    public static double[] getWeightedMeanVectorRejectOutliers(double[][] embeddings, double[] weights, float rejectFractionOutliers) throws Exception {
        return rejectOutliers_helper(embeddings, weights, rejectFractionOutliers);
    }


    /**
     * Serializes a float[] into a byte[].
     * @param input input array
     * @return a serialized array, 4x the length, suitable for casting back into a float[]
     */
    public static byte[] serializeFloatArray(float[] input){

        // Each float contributes the four bytes of its IEEE 754 bit pattern, in the same byte
        // order as intToBytes. Example: 1.0f has bits 0x3F800000 and writes 3F 80 00 00; an empty
        // input gives an empty array.
        byte[] output = new byte[input.length * 4];

        int i = 0;
        for (float aData : input) {
            // write the 4 bytes of each float, most significant first
            int temp = Float.floatToIntBits(aData);
            for (int j = 3; j >= 0; j--) {
                output[i] = (byte) ((temp >> (j * Byte.SIZE)) & 0xFF);
                i++;
            }
        }

        return output;
    }

    private static double[] rejectOutliers_helper(double[][] embeddings, double[] weights, float rejectFractionOutliers) throws Exception {
        throw new Exception("Method not implemented");
    }

    /**
     * Sums the rows of the embeddings matrix, each scaled by its weight when weights are given,
     * then divides by the sum of the weights or by the row count. Example: rows [1, 2] and [3, 4]
     * with weights [1, 3] sum to [10, 14] and divide by 4 to [2.5, 3.5]; unweighted they give [2,
     * 3]. Jama's Matrix constructor rejects rows of unequal length, and weights summing to zero
     * yield Infinity or NaN entries.
     */
    private static double[] getMean_helper(double[][] embeddings, double[] weights) throws Exception {

        if (embeddings == null){
            throw new Exception("Data array is null");
        }

        Matrix array = new Matrix(embeddings);

        int d = array.getColumnDimension();
        int n = array.getRowDimension();

        if ((weights != null) && (weights.length != n)){
            throw new Exception("weights array is not equal to the number of rows in data");
        }

        Matrix row;
        double sum_of_weights = 0;

        Matrix mean = new Matrix(1, d);

        for(int j = 0; j < n; j++) {
            // getMatrix returns a copy of row j, so scaling it in place leaves the caller's
            // embeddings unchanged.
            row = array.getMatrix(j, j, 0, d - 1);
            if (weights != null){
                row.timesEquals(weights[j]);
                sum_of_weights += weights[j];
            }
            mean.plusEquals(row);
        }

        if (weights != null) {
            mean.timesEquals((1d / sum_of_weights));
        }
        else {
            mean.timesEquals((1d / n));
        }

        // The 1-by-d result is returned as a plain array of length d.
        return mean.getRowPackedCopy();
    }

    /**
     * Creates the log and database directories from config, each absolute when its name starts
     * with / and otherwise placed under filesDir. mkdirs returns false for a directory that
     * already exists, so the extra isDirectory check separates that case from a real failure. With
     * resetRecognitionDB the database file is deleted before initialize() starts the native
     * context; the delete result is not checked, so a missing file is not an error.
     */
    private static void initializeAssets(Context context, File filesDir, boolean resetRecognitionDB) throws IOException {

        Log.d("DetRecLib", "Starting assets initialization.");
        Resources resources = context.getResources();

        // setup logs

        File jni_logs_path;

        String jni_logs_path_name = config_strings.get("jni_logs_path_name");

        if (jni_logs_path_name.substring(0,1).equals("/")){
            jni_logs_path = new File(jni_logs_path_name);
        }
        else {
            jni_logs_path = new File(filesDir, jni_logs_path_name);
        }

        if(!jni_logs_path.mkdirs() && !jni_logs_path.isDirectory()) {
            throw new IOException("JNI logs dir cannot be created in private file directory.");
        }

        // setup db

        File jni_db_path;

        String jni_db_path_name = config_strings.get("jni_db_path_name");

        if (jni_db_path_name.substring(0,1).equals("/")){
            jni_db_path = new File(jni_db_path_name);
        }
        else {
            jni_db_path = new File(filesDir, jni_db_path_name);
        }

        if(!jni_db_path.mkdirs() && !jni_db_path.isDirectory()) {
            throw new IOException("JNI DB dir cannot be created in private file directory.");
        }

        // if doing a db reset
        if (resetRecognitionDB){
            File dbfile = new File(jni_db_path, config_strings.get("jni_rec_db_name"));
            dbfile.delete();
        }

        Log.d("DetRecLib", "Finished assets initialization.");

    }

    private static boolean initializeAssets_CheckFile(Context context, String ressourceName, String fileName, String fileHash, long fileSize) {

        Resources res = context.getResources();

        String storedHash;

        // check existence and size
        try {
            File f = new File(fileName);
            if (f.exists() && f.length() == fileSize)
            {
                // check hash file
                FileInputStream s = new FileInputStream(new File(fileName + config_strings.get("hash_suffix")));
                BufferedReader buffreader = new BufferedReader(new InputStreamReader(s));
                storedHash = buffreader.readLine();
                buffreader.close();
            }
            else {
                return false;
            }
        } catch (IOException ignored ) {
            return false;
        }

        return storedHash.equals(fileHash);

    }

    private static void initializeAssets_LoadFile(Context context, String ressourceName, String fileName, String fileHash) throws IOException {

        InputStream local_model;
        OutputStream modelOutputStream = null;

        Resources res = context.getResources();
        int resID = res.getIdentifier(ressourceName.split("\\.")[0] /* Chop off .extension */, "raw", context.getPackageName());

        local_model = res.openRawResource(resID);
        modelOutputStream = new FileOutputStream(fileName);

        // copy file
        byte[] buff = new byte[1024];
        int len  ;
        while ((len = local_model.read(buff)) != -1) {
            modelOutputStream.write(buff, 0, len);
        }
        local_model.close();
        modelOutputStream.close();

        // save hash file
        FileOutputStream outputStream = new FileOutputStream(fileName + config_strings.get("hash_suffix"));
        outputStream.write(fileHash.getBytes());
        outputStream.close();

    }

    /**
     * The constructor is empty because all state is static; being protected, it only lets
     * subclasses exist.
     */
    protected DetRecLib() {
    }

    /**
     * These are bound by the native library loaded in the static initializer. The private ones are
     * called only from this class: initializeContextJNI from initialize(), destroyContextJNI from
     * destroy(), and nativePipeSTDERRToLogcat from the initializer's thread.
     */
    protected static native void authenticateFaceToSubjectJNI(long faceHandle, String subject, Object authenticationResults);
    protected static native int convertBinaryFaceTemplateJNI(byte[] template, Object[] faces);
    protected static native void deleteFaceJNI(long faceHandle);
    protected static native void deleteFacesJNI(long[] facesHandles);
    protected static native void deleteSubjectJNI(String subject);
    private static native void destroyContextJNI();
    protected static native int detectFacesJNI(String imagePath, String controlSequence, Object[] hints, Object[] faces, int imageWidth, int orientation, boolean bBackgroundProcessing, boolean useFaceRect, boolean useFaceId);
    protected static native int detectFacesWithDataJNI(byte[] rgbData, int width, int height, int orientation, Object[] hints, Object[] faces, int mode, boolean extractAdditionalFaceInfo, boolean findFaceTracks, boolean backgroundProcessing);
    protected static native int detectFacesWithDataReducedJNI(byte[] rgbData, int width, int height, int orientation, Object[] hints, Object[] faces, int mode, int cropLeft, int cropTop, int cropWidth, int cropHeight, int faceOrientation, boolean extractAdditionalFaceInfo, boolean findFaceTracks);
    protected static native int detectFacesWithTrickleJNI(String imagePath, String controlSequence, Object[] hints, int orientation, Object messenger);
    protected static native int detectFacesWithTrickleUsingCallbackJNI(String imagePath, String controlSequence, Object[] hints, int orientation, Object detectCallback);
    protected static native byte[] extractBinaryFaceTemplateJNI(long faceHandle);
    protected static native int getAllRegisteredFacesForSubjectJNI(String subject, Object[] regFaces);
    protected static native int getAllSubjectNamesJNI(Object[] subjects);
    protected static native int getFBFacesFromBinaryTemplateJNI(byte[] template, Object[] fbFaces);
    protected static native int getSecurityLevelJNI();
    protected static native float[] getTemplateForFaceJNI(long faceHandle);
    private static native void initializeContextJNI(String sourceDir, String destDir, String recognitionModelsPath, String recognitionDBPath, String recognitionDBKeyAlias, int matrix_template_version, int detector_version, int eye_detection_variant, float detection_size_range, float detection_size_range_cropped, int detection_roll_range_large, int detection_roll_range_small, int detection_yaw_range_large, int detection_yaw_range_small, float detection_confidence_threshold, float quality_threshold, float landmark_tracking_quality_threshold, boolean force_grayscale_conversion, boolean attempt_multi_threading, String debug_output_dir, String debug_level, int jni_logs_file_max, boolean normalize_face_coordinates, int default_security_level, int default_subject_suggestion_accuracy, boolean perform_authentication_using_subject_template, float[] recognition_thresholds, float[] authentication_thresholds, boolean detect_smile, int yaw_pitch_variant, int lighting_compensation, int lighting_matrix, int pose_compensation, float authentication_threshold_ID_card);
    protected static native void loadFaceJNI(long faceHandle, Object[] face);
    private static native void nativePipeSTDERRToLogcat();
    protected static native void outputDebugImagesForFaceJNI(byte[] rgbData, int width, int height, int stride, long faceHandle, int orientation, String dirPath, String namePrefix);
    protected static native boolean pollBackgroundProcessingByFaceIdJNI(long faceHandle, Object[] regResult);
    protected static native void setSecurityLevelJNI(int level);
    protected static native String suggestSubjectJNI(long faceHandle);
    protected static native void tagFaceJNI(long faceHandle, String subject);

}

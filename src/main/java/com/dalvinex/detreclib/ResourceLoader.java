package com.dalvinex.detreclib;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dalvinex.ver_id.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ResourceLoader {

    public static final String MODELS_DIR_NAME = "VerIDModels";
    private final Resources resources;
    private final AssetManager assetManager;
    public final File modelsDirectory;

    public ResourceLoader(Context context) {
        modelsDirectory = new File(context.getApplicationContext().getFilesDir(), MODELS_DIR_NAME);
        assetManager = context.getAssets();
        resources = context.getResources();
    }

    public void loadModelsFromAssets() throws Exception {

        // Exit early if the models exist and have the right contents
        if (loadExistingModels()) {
            return;
        }

        boolean success = false;

        // Check whether the model files exist in assets and copy them
        for (String name : assetManager.list("")) {
            if (name.equals(MODELS_DIR_NAME)) {
                String[] modelsFiles = assetManager.list(name);
                if (modelsFiles.length > 0) {
                    success = true;
                    for (String model : modelsFiles) {
                        File file = new File(modelsDirectory, model);
                        InputStream inputStream = assetManager.open(new File(MODELS_DIR_NAME, model).getPath(), AssetManager.ACCESS_UNKNOWN);
                        FileOutputStream outputStream = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = inputStream.read(buffer, 0, buffer.length)) > 0) {
                            outputStream.write(buffer, 0, read);
                        }
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                    }
                }
                // The models folder ends the search, even when it is empty
                break;
            } else if (name.equals(MODELS_DIR_NAME + ".zip")) {
                InputStream stream = assetManager.open(name, AssetManager.ACCESS_UNKNOWN);
                copyZipStream(stream);
                success = true;
            }
            if (success) {
                break;
            }
        }

        if (!success) {
            throw new Exception("Resource assets not found");
        }

        // Only proceed once we made sure that all the contents is as expected.
        try {
            checkIntegrity();
        } catch (Exception e) {
            deleteModels();
            throw new Exception(e);
        }
    }

    public void loadModelsFromURL(URL url) throws Exception {

        // Exit early if the models exist and have the right contents
        if (loadExistingModels()) {
            return;
        }

        // Download the zipped models and copy their contents to the models directory.
        URLConnection connection = url.openConnection();
        connection.connect();
        InputStream inputStream = connection.getInputStream();
        copyZipStream(inputStream);

        // Only proceed once we made sure that all the contents is as expected.
        try {
            checkIntegrity();
        } catch (Exception e) {
            deleteModels();
            throw new Exception(e);
        }
    }

    /**
     * Delete the models recursively.
     */
    public void deleteModels() {
        deleteRecursively(modelsDirectory);
    }

    /**
     * Check the integrity of the downloaded or copied contents throwing an exception if it is
     * not as expected.
     * @throws Exception if a model file is missing or the files do not match expected hashes.
     */
    private void checkIntegrity() throws Exception {
        // Check that we have all the models listed in the models_files resource with hashes that match
        HashMap<String,File> modelFiles = new HashMap<>();
        for (File file : modelsDirectory.listFiles()) {
            modelFiles.put(file.getName(), file);
        }
        String[] modelList = resources.getStringArray(R.array.models_files);
        ArrayList<String> errors = new ArrayList<>();
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hashBytes;
        for (String detail : modelList) {
            String[] components = detail.split("#");
            String fileName = components[0];
            String expectedHash = components[1];
            if (modelFiles.containsKey(fileName)) {
                File file = modelFiles.get(fileName);
                FileInputStream inputStream = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int read;
                digest.reset();
                while ((read = inputStream.read(buffer, 0, buffer.length)) > 0) {
                    digest.update(buffer, 0, read);
                }
                hashBytes = digest.digest();
                inputStream.close();
                StringBuilder actualHashBuilder = new StringBuilder();
                for (byte byt : hashBytes) {
                    actualHashBuilder.append(String.format("%02x", byt&0xff));
                }
                if (!expectedHash.equals(actualHashBuilder.toString())) {
                    errors.add("["+fileName+": expected "+expectedHash+", actual "+actualHashBuilder+"]");
                }
            } else {
                throw new Exception("Missing required model file: "+fileName);
            }
        }
        if (!errors.isEmpty()) {
            throw new Exception("Inconsistent model file hashes: "+TextUtils.join(", ", errors));
        }
    }

    /**
     * Check whether the models directory contents matches that expected in the models_files resource
     * @return true if the directory has all expected model files and false otherwise
     */
    private boolean checkDirectoryContents() {
        HashMap<String,File> modelFiles = new HashMap<>();
        for (File file : modelsDirectory.listFiles()) {
            modelFiles.put(file.getName(), file);
        }
        String[] modelList = resources.getStringArray(R.array.models_files);
        for (String detail : modelList) {
            String[] components = detail.split("#");
            String fileName = components[0];
            if (!modelFiles.containsKey(fileName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * If the models directory exists, checks that it has expected contents and creates the models
     * directory otherwise.
     * @return true if the directory contents are as expected, false otherwise.
     * @throws Exception if the models directory is not a directory or it could not be created.
     */
    private boolean loadExistingModels() throws Exception {
        if (modelsDirectory.exists() && !modelsDirectory.isDirectory()) {
            throw new Exception("VerIDModels is not a directory");
        }
        if (modelsDirectory.exists()) {
            // Leave early if the directory contents is OK
            if (checkDirectoryContents()) {
                return true;
            }
            deleteModels();
        }
        // Create the models directory if it doesn't exist
        if (!modelsDirectory.mkdirs()) {
            throw new Exception("Unable to create VerIDModels");
        }
        return false;
    }

    /**
     * Delete recursively all the contents at the path.
     *
     * @param path A file path
     */
    private void deleteRecursively(File path) {
        if (path.isDirectory()) {
            for (File child : path.listFiles()) {
                deleteRecursively(child);
            }
        }
        path.delete();
    }

    /**
     * Copy the contents of the input stream to VerIDModels assuming the input stream contains a
     * zip file.
     *
     * @param stream An input stream.
     * @throws IOException if reading or writing to streams or files fails.
     */
    private void copyZipStream(InputStream stream) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        File tempFile = File.createTempFile("verid", "zip");
        try {
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            try {
                while ((read = stream.read(buffer, 0, buffer.length)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            } finally {
                outputStream.close();
                stream.close();
            }
            FileInputStream fileStream = new FileInputStream(tempFile);
            ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(fileStream));
            try {
                String modelsPath = modelsDirectory.getCanonicalPath() + File.separator;
                ZipEntry entry;
                while ((entry = zipStream.getNextEntry()) != null) {
                    String name = entry.getName();
                    File entryFile = new File(modelsDirectory, name);
                    // Skip entries that would end up outside the models directory
                    if (!entryFile.getCanonicalPath().startsWith(modelsPath)) {
                        zipStream.closeEntry();
                        continue;
                    }
                    if (entry.isDirectory()) {
                        entryFile.mkdirs();
                    } else {
                        outputStream = new FileOutputStream(entryFile);
                        try {
                            while ((read = zipStream.read(buffer, 0, buffer.length)) > 0) {
                                outputStream.write(buffer, 0, read);
                            }
                            outputStream.flush();
                        } finally {
                            outputStream.close();
                        }
                        zipStream.closeEntry();
                    }
                }
            } finally {
                zipStream.close();
            }
        } finally {
            tempFile.delete();
        }
    }

    /**
     * Recursively copy a file or a folder to the destination
     *
     * @param file File or a folder to copy
     * @param to Destination
     */
    private void copyFile(File file, File to) throws IOException {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                copyFile(child, to);
            }
        } else {
            if (to.isDirectory()) {
                copyFileToFile(file, new File(to, file.getName()));
            } else {
                copyFileToFile(file, to);
            }
        }
    }

    /**
     * Copies the input file to the output file
     *
     * @param from File to copy
     * @param to Destination
     * @throws IOException if either file is a directory or copying fails
     */
    private void copyFileToFile(File from, File to) throws IOException {
        if (from.isDirectory() || to.isDirectory()) {
            throw new IOException("Input and output files must not be directories");
        }
        FileInputStream inputStream = new FileInputStream(from);
        FileOutputStream outputStream = new FileOutputStream(to);
        byte[] buffer = new byte[1024];
        int read;
        while ((read = inputStream.read(buffer, 0, buffer.length)) > 0) {
            outputStream.write(buffer, 0, read);
        }
        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }
}

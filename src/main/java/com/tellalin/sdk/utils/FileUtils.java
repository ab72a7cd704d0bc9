package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.sdk.AdManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Where the SDK keeps its files: under the app's files directory, in "tellalin/<folder>".
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static String getStorageKey(String appId) {
        return "files_" + appId;
    }

    /**
     * @return the local path for the file at url in the given folder
     */
    public static String buildFilePath(String url, String folder) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : "";
        File dir = new File(AdManager.getInstance().getApplicationContext().getFilesDir(), "tellalin" + File.separator + folder);
        return new File(dir, Integer.toHexString(url.hashCode()) + extension).getPath();
    }

    public static boolean isFileCached(Context context, String url, String folder) {
        return new File(buildFilePath(url, folder)).length() > 0;
    }

    public static String readFileContent(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * @return the app's folder, made if it isn't there (the showcase layout saves its archive in it)
     */
    public static String getAppDirectoryPath(Context context, String appId) {
        File dir = new File(context.getFilesDir(), "tellalin" + File.separator + appId);
        dir.mkdirs();
        return dir.getPath();
    }
}

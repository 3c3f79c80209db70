/*
 * Reads and writes whole text files as UTF-8 through java.nio Files. Failure is reported as null
 * or false instead of an exception. The class also gives two platform version checks.
 */
package com.cydelio.music_player.utils;

import android.os.Build;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class IOUtils {

    /**
     * The whole text of dir/name, or null when it cannot be read.
     */
    public static String readString(String dir, String name) {
        File file = new File(dir, name);
        // A missing path or a directory gives null without any read being tried.
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces dir/name with the text; returns false when it cannot be written.
     */
    public static boolean writeString(String dir, String name, String text) {
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                // The result of mkdirs is not checked. If the folder still does not exist,
                // Files.write throws and the method returns false.
                folder.mkdirs();
            }
            // With no options, Files.write creates the file, or truncates an existing one before
            // writing.
            Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasMarsallow() {
        // True from API level 23 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasAndroid80() {
        // True from API level 26 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}

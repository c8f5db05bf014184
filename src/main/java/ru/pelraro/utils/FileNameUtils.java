package ru.pelraro.utils;

public final class FileNameUtils {

    private FileNameUtils() {
    }

    /**
     * The text after the last dot of the file name (not of a directory), or "" when there is none.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        int separator = fileName.lastIndexOf('/');
        return dot > separator ? fileName.substring(dot + 1) : "";
    }
}

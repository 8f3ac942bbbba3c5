/*
 * Appends a string through a FileWriter opened in append mode, which try-with-resources closes on
 * both success and failure.
 */
package com.calraro.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * Appends text to file, creating the file if needed. A write failure is only printed.
     */
    public static void appendStringToFile(String text, File file) {
        // The second argument true keeps the existing content and writes the text after it.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

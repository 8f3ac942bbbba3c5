// Part of the stand-in for the app's REST backend, which can't be had here: a small parser for
// multipart/form-data bodies (RFC 7578), as sent by the app's okhttp MultipartBuilder and Retrofit.
package com.calraro.stub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    /** One form field; filename is null for plain text fields. */
    static final class Part {
        final String name, filename, contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i);\\s*boundary=(\"([^\"]*)\"|[^;\\s]+)");
    private static final Pattern DISPOSITION_PARAM =
            Pattern.compile("(?i);\\s*(name|filename)\\s*=\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^;\\s]*)");

    private Multipart() {
    }

    /** Parts by field name (the last one wins when a name repeats). */
    static Map<String, Part> parse(String contentType, byte[] body) {
        Matcher bm = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/") || !bm.find()) {
            throw new IllegalArgumentException("not a multipart body with a boundary");
        }
        String boundary = bm.group(2) != null ? bm.group(2) : bm.group(1);
        byte[] delimiter = ascii("--" + boundary);
        byte[] nextDelimiter = ascii("\r\n--" + boundary);
        Map<String, Part> parts = new LinkedHashMap<>();

        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new IllegalArgumentException("boundary not found in body");
        }
        while (true) {
            int after = pos + delimiter.length;
            if (after + 1 < body.length && body[after] == '-' && body[after + 1] == '-') {
                return parts; // closing delimiter
            }
            int lineEnd = indexOf(body, ascii("\r\n"), after); // rest of the delimiter line is padding
            int headersEnd = lineEnd < 0 ? -1 : indexOf(body, ascii("\r\n\r\n"), lineEnd);
            int end = headersEnd < 0 ? -1 : indexOf(body, nextDelimiter, headersEnd + 2);
            if (end < 0) {
                throw new IllegalArgumentException("truncated multipart body");
            }
            String headers = new String(body, lineEnd + 2, Math.max(0, headersEnd - lineEnd - 2), StandardCharsets.UTF_8);
            int dataStart = Math.min(headersEnd + 4, end);
            addPart(parts, headers, Arrays.copyOfRange(body, dataStart, end));
            pos = end + 2;
        }
    }

    private static void addPart(Map<String, Part> parts, String headers, byte[] data) {
        String name = null, filename = null, type = null;
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-disposition")) {
                Matcher m = DISPOSITION_PARAM.matcher(value);
                while (m.find()) {
                    String v = m.group(3) != null ? m.group(3).replaceAll("\\\\(.)", "$1") : m.group(2);
                    if (m.group(1).equalsIgnoreCase("name")) {
                        name = v;
                    } else {
                        filename = v;
                    }
                }
            } else if (key.equals("content-type")) {
                type = value;
            }
        }
        if (name != null) {
            parts.put(name, new Part(name, filename, type, data));
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

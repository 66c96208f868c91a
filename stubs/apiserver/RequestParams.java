/*
 * Stand-in for the app's web API (the server behind NetworkConstants.API_URL / API_V2), part of the
 * replacement server in this package: reads a POST body the way Retrofit 1.9 writes it
 * (application/x-www-form-urlencoded, multipart/form-data or a JSON object) into named fields and
 * uploaded files.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses a POST body into named string fields and uploaded files, choosing the reader from a
 * case-insensitive prefix of the Content-Type. A multipart type goes to the boundary-based byte
 * scanner, a JSON type goes to the object reader, and anything else, including a null type, is
 * read as URL-encoded form pairs when the body is non-empty. Every reader fills the same two maps,
 * and the get, has, file, getInt and getDouble accessors only read them afterwards. In form and
 * multipart bodies a repeated name keeps its last value. In JSON and multipart values, a null
 * gives no field, while a nested object or array is kept as its JSON text.
 */
final class RequestParams {

    /**
     * One uploaded file part.
     */
    static final class FilePart {
        final String fileName;
        final String contentType;
        final byte[] data;

        FilePart(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, FilePart> files = new HashMap<>();

    static RequestParams parse(String contentType, byte[] body) {
        RequestParams params = new RequestParams();
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/")) {
            params.parseMultipart(contentType, body);
        } else if (type.startsWith("application/json")) {
            params.parseJson(new String(body, StandardCharsets.UTF_8));
        } else if (body.length > 0) {
            params.parseForm(new String(body, StandardCharsets.UTF_8));
        }
        return params;
    }

    String get(String name) {
        return fields.get(name);
    }

    boolean has(String name) {
        return fields.containsKey(name);
    }

    FilePart file(String name) {
        return files.get(name);
    }

    /**
     * The field as an int; absent, empty or not a number gives the fallback. JSON numbers such as
     * "3.0" are accepted.
     */
    int getInt(String name, int fallback) {
        String value = fields.get(name);
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    Double getDouble(String name) {
        String value = fields.get(name);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void parseForm(String body) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void parseJson(String body) {
        if (body.trim().isEmpty()) {
            return;
        }
        JsonElement root = JsonParser.parseString(body);
        if (!root.isJsonObject()) {
            return;
        }
        JsonObject object = root.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive()) {
                fields.put(entry.getKey(), value.getAsString());
            } else if (!value.isJsonNull()) {
                fields.put(entry.getKey(), value.toString());
            }
        }
    }

    /**
     * Parts are split on the boundary from the Content-Type header. A part with a filename is a
     * file; any other part is a field. String parts arrive as text/plain, int and double parts as
     * JSON (e.g. 12.5, or a quoted string, which is unquoted here).
     */
    private void parseMultipart(String contentType, byte[] body) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                boundary = p.substring("boundary=".length());
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart = skipLineBreak(body, partStart);
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int partEnd = next;
            // The CRLF before the next delimiter belongs to the delimiter.
            if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
                partEnd -= 2;
            } else if (partEnd >= 1 && body[partEnd - 1] == '\n') {
                partEnd -= 1;
            }
            readPart(body, partStart, partEnd);
            pos = next;
        }
    }

    private void readPart(byte[] body, int start, int end) {
        byte[] headerEndMark = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headerEnd = indexOf(body, headerEndMark, start);
        int dataStart;
        if (headerEnd < 0 || headerEnd > end) {
            headerEndMark = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
            headerEnd = indexOf(body, headerEndMark, start);
            if (headerEnd < 0 || headerEnd > end) {
                return;
            }
        }
        dataStart = headerEnd + headerEndMark.length;
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String partType = null;
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String headerName = line.substring(0, colon).trim().toLowerCase();
            String headerValue = line.substring(colon + 1).trim();
            if (headerName.equals("content-disposition")) {
                name = dispositionParam(headerValue, "name");
                fileName = dispositionParam(headerValue, "filename");
            } else if (headerName.equals("content-type")) {
                partType = headerValue;
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (fileName != null) {
            files.put(name, new FilePart(fileName, partType, data));
        } else {
            String value = new String(data, StandardCharsets.UTF_8);
            if (partType != null && partType.toLowerCase().startsWith("application/json")) {
                JsonElement element = JsonParser.parseString(value);
                value = element.isJsonNull() ? null : element.isJsonPrimitive() ? element.getAsString() : element.toString();
            }
            if (value != null) {
                fields.put(name, value);
            }
        }
    }

    private static String dispositionParam(String header, String param) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq < 0 || !p.substring(0, eq).trim().equalsIgnoreCase(param)) {
                continue;
            }
            String value = p.substring(eq + 1).trim();
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                value = value.substring(1, value.length() - 1);
            }
            return value;
        }
        return null;
    }

    private static int skipLineBreak(byte[] body, int pos) {
        if (pos < body.length && body[pos] == '\r') {
            pos++;
        }
        if (pos < body.length && body[pos] == '\n') {
            pos++;
        }
        return pos;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

/*
 * Stand-in for the app's OCR and translate servers, for the tests and the start command: one
 * HTTP server on 127.0.0.1:8080 (stubs/hosts maps the code's host names to it).
 *   POST /services/ocr/handwritingRecognitionSingleImage, multipart part "image": Tesseract reads
 *     it; the answer has Google Vision's shape (the whole text first, then one box per word).
 *   POST /services/translate?source=xx&target=yy, body a JSON array of lines: Apertium
 *     translates them; an empty source is detected; a pair it cannot do answers 400.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class StubServer {

    public static final int PORT = 8080;

    /** Apertium modes between the app's language codes; other pairs go through Spanish. */
    private static final Map<String, String> MODES = new HashMap<>();

    static {
        MODES.put("en-es", "eng-spa");
        MODES.put("es-en", "spa-eng");
        MODES.put("es-fr", "es-fr");
        MODES.put("fr-es", "fr-es");
        MODES.put("es-pt", "es-pt");
        MODES.put("pt-es", "pt-es");
    }

    private static final List<String> LANGUAGES = Arrays.asList("en", "es", "fr", "pt");

    private static HttpServer server;

    /** Starts the server once for this process; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/services/ocr/handwritingRecognitionSingleImage", StubServer::ocr);
        server.createContext("/services/translate", StubServer::translate);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server on 127.0.0.1:" + PORT);
    }

    private static void ocr(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] image = contentType == null ? null : multipartPart(body, contentType, "image");
        JsonObject response = new JsonObject();
        if (image != null) {
            File input = File.createTempFile("ocr-", ".img");
            File outBase = File.createTempFile("ocr-", "");
            try {
                Files.write(input.toPath(), image);
                if (run(null, "tesseract", input.getPath(), outBase.getPath(), "tsv") != null) {
                    File tsv = new File(outBase.getPath() + ".tsv");
                    fillAnnotations(response, new String(Files.readAllBytes(tsv.toPath()), StandardCharsets.UTF_8));
                    tsv.delete();
                }
            } finally {
                input.delete();
                outBase.delete();
            }
        }
        JsonArray responses = new JsonArray();
        responses.add(response);
        JsonObject root = new JsonObject();
        root.add("responses", responses);
        send(exchange, 200, root.toString());
    }

    /** Tesseract's TSV: level 5 rows are words with left, top, width, height and text. */
    private static void fillAnnotations(JsonObject response, String tsv) {
        JsonArray words = new JsonArray();
        Map<String, StringBuilder> lines = new LinkedHashMap<>();
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = 0, maxY = 0;
        for (String row : tsv.split("\n")) {
            String[] cols = row.split("\t");
            if (cols.length < 12 || !cols[0].equals("5") || cols[11].trim().isEmpty()) {
                continue;
            }
            int left = Integer.parseInt(cols[6]);
            int top = Integer.parseInt(cols[7]);
            int right = left + Integer.parseInt(cols[8]);
            int bottom = top + Integer.parseInt(cols[9]);
            String text = cols[11].trim();
            words.add(annotation(text, left, top, right, bottom));
            // Rows of the same block, paragraph and line (columns 2 to 4) share a key, so their
            // words join with spaces: words Hello and world on 1.1.1 and Bye on 1.1.2 give the
            // text "Hello world\nBye\n".
            String lineKey = cols[2] + "." + cols[3] + "." + cols[4];
            StringBuilder line = lines.get(lineKey);
            if (line == null) {
                lines.put(lineKey, new StringBuilder(text));
            } else {
                line.append(' ').append(text);
            }
            minX = Math.min(minX, left);
            minY = Math.min(minY, top);
            maxX = Math.max(maxX, right);
            maxY = Math.max(maxY, bottom);
        }
        if (words.size() == 0) {
            return;
        }
        String allText = String.join("\n", lines.values()) + "\n";
        JsonArray annotations = new JsonArray();
        // Unlike Google Vision, the first annotation carries no locale and fullTextAnnotation
        // holds only the text, with no pages, blocks, paragraphs or symbols.
        annotations.add(annotation(allText, minX, minY, maxX, maxY));
        annotations.addAll(words);
        response.add("textAnnotations", annotations);
        JsonObject full = new JsonObject();
        full.addProperty("text", allText);
        response.add("fullTextAnnotation", full);
    }

    private static JsonObject annotation(String text, int left, int top, int right, int bottom) {
        JsonArray vertices = new JsonArray();
        int[][] corners = {{left, top}, {right, top}, {right, bottom}, {left, bottom}};
        for (int[] corner : corners) {
            JsonObject vertex = new JsonObject();
            vertex.addProperty("x", corner[0]);
            vertex.addProperty("y", corner[1]);
            vertices.add(vertex);
        }
        JsonObject poly = new JsonObject();
        poly.add("vertices", vertices);
        JsonObject annotation = new JsonObject();
        annotation.addProperty("description", text);
        annotation.add("boundingPoly", poly);
        return annotation;
    }

    private static void translate(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String source = query.getOrDefault("source", "");
        String target = query.getOrDefault("target", "");
        List<String> lines = new ArrayList<>();
        try {
            for (JsonElement line : JsonParser.parseString(new String(readAll(exchange.getRequestBody()),
                    StandardCharsets.UTF_8)).getAsJsonArray()) {
                lines.add(line.getAsString());
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\":\"body is not a JSON array of lines\"}");
            return;
        }
        String text = String.join("\n", lines);
        if (source.isEmpty()) {
            source = detect(text);
        }
        String translated = translate(text, source, target);
        if (translated == null) {
            send(exchange, 400, "{\"error\":\"unsupported language pair\"}");
            return;
        }
        JsonArray translations = new JsonArray();
        // The limit -1 keeps trailing empty lines, and the answer always has one item per input
        // line: missing output lines become empty strings and extra ones are dropped.
        String[] outLines = translated.split("\n", -1);
        for (int i = 0; i < lines.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("translatedText", i < outLines.length ? outLines[i] : "");
            translations.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("translations", translations);
        data.addProperty("sourceLanguage", source);
        JsonObject root = new JsonObject();
        root.add("data", data);
        send(exchange, 200, new Gson().toJson(root));
    }

    /** The language whose translation leaves the fewest unknown (starred) words. */
    private static String detect(String text) {
        String best = "en";
        int fewest = Integer.MAX_VALUE;
        for (String language : LANGUAGES) {
            // Each language is tried against Spanish, and Spanish against English; without -u,
            // Apertium marks unknown words with a star, which the count below uses. A tie keeps
            // the earlier language in LANGUAGES order, and en is kept when every run fails.
            String mode = MODES.get(language + (language.equals("es") ? "-en" : "-es"));
            String marked = run(text, "apertium", mode);
            if (marked == null) {
                continue;
            }
            int unknown = 0;
            for (String word : marked.split("\\s+")) {
                if (word.startsWith("*")) {
                    unknown++;
                }
            }
            if (unknown < fewest) {
                fewest = unknown;
                best = language;
            }
        }
        return best;
    }

    private static String translate(String text, String source, String target) {
        if (source.equals(target) && LANGUAGES.contains(source)) {
            return text;
        }
        String mode = MODES.get(source + "-" + target);
        if (mode != null) {
            return trimEnd(run(text, "apertium", "-u", mode));
        }
        // A pair with no direct mode goes through Spanish: en to fr runs eng-spa and then es-fr,
        // and fr to en runs fr-es and then spa-eng.
        if (MODES.containsKey(source + "-es") && MODES.containsKey("es-" + target)) {
            String spanish = trimEnd(run(text, "apertium", "-u", MODES.get(source + "-es")));
            return spanish == null ? null : trimEnd(run(spanish, "apertium", "-u", MODES.get("es-" + target)));
        }
        return null;
    }

    private static String trimEnd(String s) {
        return s == null ? null : s.replaceAll("\\s+$", "");
    }

    /** Runs a command with the given standard input; its output, or null when it fails. */
    private static String run(String input, String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (OutputStream stdin = process.getOutputStream()) {
                if (input != null) {
                    stdin.write(input.getBytes(StandardCharsets.UTF_8));
                }
            }
            String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                process.destroyForcibly();
                return null;
            }
            return output;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static byte[] multipartPart(byte[] body, String contentType, String name) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = 0;
        while ((start = text.indexOf(boundary, start)) >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            if (headersEnd < 0) {
                return null;
            }
            String headers = text.substring(start, headersEnd);
            int next = text.indexOf("\r\n" + boundary, headersEnd);
            if (next < 0) {
                return null;
            }
            if (headers.contains("name=\"" + name + "\"")) {
                return text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
            start = next + 2;
        }
        return null;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

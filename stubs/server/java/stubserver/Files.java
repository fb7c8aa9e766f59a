// Part of the local backend replacement (stubs/server): files (seeded media made at start,
// uploads, the update package), upload tokens, the Qiniu upload protocol (form upload and the
// chunked mkblk/bput/mkfile one) and getAppVersion.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.Backend.*;

/**
 * Files are kept in memory by key and served at any host by path (http://video.example/KEY,
 * http://video.cdn.example/KEY, http://files.example/KEY ...). Seeded media are made at start for
 * every "http://host/seed/..." URL in the seed: PNG images drawn in code, and for videos a tiny
 * MP4 placeholder (a valid ftyp + moov header with no tracks, so nothing really plays).
 */
class Files {

    static final int BLOCK = 4 * 1024 * 1024;
    static final String ACCESS_KEY = "local-access-key";
    /**
     * This stub signs and checks every upload token with this one fixed key pair and ACCESS_KEY,
     * whereas Qiniu signs with the keys of the account that issues the token.
     */
    private static final byte[] SECRET = "local-secret-key".getBytes(StandardCharsets.UTF_8);
    private static final Pattern SEED_URL = Pattern.compile("^https?://[^/]+/(seed/[^?#]+)$");

    /** A stored file. */
    static class Stored {
        final byte[] bytes;
        final String type;

        Stored(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** An upload-host answer: HTTP status and JSON body. */
    static class Answer {
        final int status;
        final JsonObject body;

        Answer(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Refuses an upload with the status and error text Qiniu would use. */
    static class UploadError extends RuntimeException {
        final int status;

        UploadError(int status, String error) {
            super(error);
            this.status = status;
        }
    }

    private final Backend b;
    private final Map<String, Stored> files = new ConcurrentHashMap<>();
    /** Chunked uploads: ctx → the bytes of its block so far. */
    private final Map<String, byte[]> blocks = new ConcurrentHashMap<>();
    private final AtomicLong ctxSeq = new AtomicLong();
    /** Video ids handed out by getToken and not yet used by addVideo/uploadVideo. */
    final Set<String> reservedVideoIds = ConcurrentHashMap.newKeySet();

    Files(Backend b) {
        this.b = b;
        b.on("getToken", this::getToken);
        b.on("getAppVersion", this::getAppVersion);
        for (List<JsonObject> table : b.allTables()) {
            for (JsonObject row : table) {
                for (Map.Entry<String, JsonElement> field : row.entrySet()) {
                    if (!field.getValue().isJsonPrimitive()) continue;
                    Matcher url = SEED_URL.matcher(field.getValue().getAsString());
                    if (url.matches() && !files.containsKey(url.group(1))) seedMedia(url.group(1));
                }
            }
        }
        for (JsonObject version : b.rows("versions")) storePackage(version);
    }

    Stored get(String key) {
        return files.get(key);
    }

    void put(String key, byte[] bytes) {
        files.put(key, new Stored(bytes, typeOf(key)));
    }

    static String typeOf(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".mp4")) return "video/mp4";
        if (k.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---- tokens ----

    /**
     * Type "0" (a video upload, file = base name): wmtoken for KEY.mp4, token for KEY_cover.png,
     * and a reserved videoId. Type "1" (an avatar, file = the file name): token for that key.
     */
    private JsonObject getToken(JsonObject p) {
        String file = need(p, "file", "文件名为空");
        String type = str(p, "type");
        JsonObject reply = ok();
        if (type.equals("0")) {
            String videoId = b.newId();
            reservedVideoIds.add(videoId);
            reply.addProperty("wmtoken", token("video", file + ".mp4"));
            reply.addProperty("token", token("video", file + "_cover.png"));
            reply.addProperty("videoId", videoId);
        } else if (type.equals("1")) {
            reply.addProperty("token", token("files", file));
        } else {
            throw new Refusal("上传类型不正确");
        }
        return reply;
    }

    /** A Qiniu upload token "AK:sign:base64url(policy)", the policy scoped to bucket:key, valid an hour. */
    static String token(String bucket, String key) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", bucket + ":" + key);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + b64(hmac(encoded)) + ":" + encoded;
    }

    /** Checks a token and answers the key its scope allows. */
    static String scopeKey(String token) {
        String[] parts = token == null ? new String[0] : token.trim().split(":");
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !parts[1].equals(b64(hmac(parts[2])))) {
            throw new UploadError(401, "bad token");
        }
        JsonObject policy;
        try {
            policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new UploadError(401, "bad token");
        }
        if ((long) dbl(policy, "deadline") < System.currentTimeMillis() / 1000) throw new UploadError(401, "token out of date");
        String scope = str(policy, "scope");
        return scope.contains(":") ? scope.substring(scope.indexOf(':') + 1) : "";
    }

    private static String checkKey(String token, String key) {
        String allowed = scopeKey(token);
        if (key == null || key.isEmpty()) key = allowed;
        if (!allowed.isEmpty() && !allowed.equals(key)) throw new UploadError(403, "key doesn't match with scope");
        // When neither the request nor the token's scope names a key, this stub refuses with 400,
        // whereas a Qiniu upload without a key stores the file under its content hash.
        if (key.isEmpty()) throw new UploadError(400, "key not specified");
        return key;
    }

    // ---- Qiniu uploads ----

    /** The form upload: fields token, key, file (and maybe crc32, x:...). */
    Answer formUpload(Map<String, StubServer.Part> parts) {
        try {
            StubServer.Part token = parts.get("token"), file = parts.get("file"), key = parts.get("key");
            if (token == null) throw new UploadError(401, "token not specified");
            String name = checkKey(token.text(), key == null ? null : key.text());
            if (file == null) throw new UploadError(400, "file not specified");
            StubServer.Part crc = parts.get("crc32");
            if (crc != null && !crc.text().isEmpty() && Long.parseLong(crc.text().trim()) != crc32(file.bytes)) {
                throw new UploadError(406, "crc32 not match");
            }
            return stored(name, file.bytes);
        } catch (UploadError e) {
            return error(e);
        }
    }

    /** POST /mkblk/<blockSize> with the first chunk of a block. */
    Answer mkblk(String auth, int blockSize, byte[] chunk) {
        try {
            scopeKey(upToken(auth));
            if (chunk.length == 0 || chunk.length > blockSize || blockSize > BLOCK) throw new UploadError(400, "invalid block size");
            return chunkAnswer(chunk, chunk);
        } catch (UploadError e) {
            return error(e);
        }
    }

    /** POST /bput/<ctx>/<offset> with the next chunk of the block. */
    Answer bput(String auth, String ctx, int offset, byte[] chunk) {
        try {
            scopeKey(upToken(auth));
            byte[] block = blocks.get(ctx);
            if (block == null || block.length != offset) throw new UploadError(701, "invalid context or offset");
            byte[] grown = ByteBuffer.allocate(block.length + chunk.length).put(block).put(chunk).array();
            blocks.remove(ctx);
            return chunkAnswer(grown, chunk);
        } catch (UploadError e) {
            return error(e);
        }
    }

    /** POST /mkfile/<size>[/key/<b64>][/mimeType/<b64>][/fname/<b64>][/x:../<b64>] with the blocks' last ctxs, comma-joined. */
    Answer mkfile(String auth, String path, byte[] body) {
        try {
            String[] segments = path.substring("/mkfile/".length()).split("/");
            String key = null;
            // Only the key segment is read; the mimeType, fname and x: segments are skipped, so
            // the stored type comes from the key's suffix alone, whereas Qiniu records a given
            // mimeType.
            for (int i = 1; i + 1 < segments.length; i += 2) {
                if (segments[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(segments[i + 1]), StandardCharsets.UTF_8);
            }
            key = checkKey(upToken(auth), key);
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            String[] ctxs = new String(body, StandardCharsets.UTF_8).trim().split(",");
            for (String ctx : ctxs) {
                byte[] block = blocks.get(ctx);
                if (block == null) throw new UploadError(701, "invalid context");
                file.write(block, 0, block.length);
            }
            if (file.size() != Long.parseLong(segments[0])) throw new UploadError(400, "file size mismatch");
            for (String ctx : ctxs) blocks.remove(ctx);
            return stored(key, file.toByteArray());
        } catch (UploadError e) {
            return error(e);
        }
    }

    private static String upToken(String auth) {
        if (auth == null || !auth.startsWith("UpToken ")) throw new UploadError(401, "token not specified");
        return auth.substring("UpToken ".length());
    }

    private Answer chunkAnswer(byte[] block, byte[] chunk) {
        String ctx = "ctx-" + ctxSeq.incrementAndGet() + "-" + Long.toHexString(System.nanoTime());
        blocks.put(ctx, block);
        JsonObject body = new JsonObject();
        body.addProperty("ctx", ctx);
        body.addProperty("checksum", b64(sha1(chunk)));
        body.addProperty("crc32", crc32(chunk));
        body.addProperty("offset", block.length);
        // The host in each chunk answer is this fixed name rather than the upload host Qiniu would
        // pick for the bucket.
        body.addProperty("host", "http://upload.qiniu.example");
        // expired_at is only reported, and blocks stay in memory until bput or mkfile consumes
        // them, whereas Qiniu stops accepting a ctx once it has expired.
        body.addProperty("expired_at", System.currentTimeMillis() / 1000 + 86400);
        return new Answer(200, body);
    }

    private Answer stored(String key, byte[] bytes) {
        put(key, bytes);
        JsonObject body = new JsonObject();
        body.addProperty("key", key);
        body.addProperty("hash", etag(bytes));
        return new Answer(200, body);
    }

    private static Answer error(UploadError e) {
        JsonObject body = new JsonObject();
        body.addProperty("error", e.getMessage());
        return new Answer(e.status, body);
    }

    // ---- app version and the update package ----

    private JsonObject getAppVersion(JsonObject p) {
        List<JsonObject> versions = b.rows("versions");
        if (versions.isEmpty()) return ok("data", null);
        JsonObject version = versions.get(versions.size() - 1);
        JsonObject data = pick(version, "appVersionName", "appType", "appVersionNum", "time", "cpmpelUp");
        data.addProperty("url", b.selfUrl + "/" + str(version, "packageKey"));
        return ok("data", data);
    }

    void publishVersion(String appVersionNum, String appVersionName, String cpmpelUp) {
        JsonObject version = new JsonObject();
        version.addProperty("appVersionNum", appVersionNum);
        version.addProperty("appVersionName", appVersionName);
        version.addProperty("appType", "0");
        version.addProperty("time", now());
        version.addProperty("cpmpelUp", cpmpelUp);
        version.addProperty("packageKey", "update/adwarego-" + appVersionNum + ".apk");
        b.rows("versions").add(version);
        storePackage(version);
    }

    /** The update package: a small zip, not a real APK (it only has to download with a Content-Length). */
    private void storePackage(JsonObject version) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write(("Local update package, version " + str(version, "appVersionName") + " ("
                        + str(version, "appVersionNum") + "). A placeholder, not an installable APK.\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            put(str(version, "packageKey"), bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- seeded media ----

    private void seedMedia(String key) {
        int color = 0x404040 | (key.hashCode() & 0xbfbfbf);
        if (key.endsWith(".mp4")) put(key, mp4());
        else if (key.contains("avatar")) put(key, png(96, 96, color));
        else if (key.contains("start")) put(key, png(360, 640, color));
        else if (key.contains("banner") || key.contains("ad-")) put(key, png(640, 320, color));
        else put(key, png(320, 180, color));
    }

    /** An RGB PNG: a vertical shade of the colour with light diagonal stripes. */
    static byte[] png(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + width * 3)];
        int i = 0;
        for (int y = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                double shade = 0.7 + 0.3 * y / height + (((x + y) / 24) % 2 == 0 ? 0.1 : 0);
                for (int shift = 16; shift >= 0; shift -= 8) {
                    raw[i++] = (byte) Math.min(255, (int) (((rgb >> shift) & 0xff) * shade));
                }
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        pngChunk(out, "IDAT", compressed.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typed = ByteBuffer.allocate(4 + data.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(data).array();
        CRC32 crc = new CRC32();
        crc.update(typed);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typed);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A placeholder MP4: ftyp and a moov with only its mvhd (1 s long, no tracks). */
    static byte[] mp4() {
        ByteBuffer mvhd = ByteBuffer.allocate(108);
        mvhd.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(1000).putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        for (int m : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) mvhd.putInt(m);
        mvhd.put(new byte[24]).putInt(1);
        ByteBuffer out = ByteBuffer.allocate(24 + 8 + 108);
        out.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        out.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII)).put(mvhd.array());
        return out.array();
    }

    // ---- digests ----

    static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    /** Qiniu's etag: 0x16 + SHA-1 of the data up to 4 MiB, else 0x96 + SHA-1 of the blocks' SHA-1s. */
    static String etag(byte[] data) {
        if (data.length <= BLOCK) return b64(ByteBuffer.allocate(21).put((byte) 0x16).put(sha1(data)).array());
        ByteArrayOutputStream hashes = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += BLOCK) {
            byte[] block = new byte[Math.min(BLOCK, data.length - offset)];
            System.arraycopy(data, offset, block, 0, block.length);
            hashes.writeBytes(sha1(block));
        }
        return b64(ByteBuffer.allocate(21).put((byte) 0x96).put(sha1(hashes.toByteArray())).array());
    }
}

// Stand-in for the patient app's backend: Qiniu upload tokens, the Qiniu form upload (POST /) and serving the stored files.
package com.belvalin.hs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.server.PatientServer.Raw;
import com.belvalin.hs.server.PatientServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class QiniuRoutes {
    static final String BUCKET = "patient";
    private static final int BLOCK = 4 * 1024 * 1024;
    private static final Pattern PART_NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");

    private QiniuRoutes() {
    }

    static void register(final PatientServer s) {
        final String ak = s.qiniuAccessKey;
        final String sk = s.qiniuSecretKey;

        // form upload: parts token, file, key (optional), crc32 (optional)
        s.route("POST /", req -> {
            Map<String, byte[]> parts = new HashMap<>();
            Map<String, String> types = new HashMap<>();
            if (!parseMultipart(req, parts, types) || !parts.containsKey("token") || !parts.containsKey("file")) {
                return error(400, "invalid multipart format");
            }
            String token = text(parts.get("token"));
            String key = parts.containsKey("key") ? text(parts.get("key")) : null;
            String[] t = token.split(":");
            if (t.length != 3 || !t[0].equals(ak) || !t[1].equals(sign(sk, t[2]))) {
                return error(401, "bad token");
            }
            JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
            if (policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
                return error(401, "expired token");
            }
            // Only the scope and deadline of the policy are checked here. Qiniu also applies other
            // policy fields, such as returnBody or fsizeLimit, and this stub ignores them.
            String scope = policy.getString("scope");
            if (scope.contains(":") && !scope.substring(scope.indexOf(':') + 1).equals(key)) {
                return error(403, "key doesn't match with scope");
            }
            byte[] file = parts.get("file");
            if (parts.containsKey("crc32")) {
                CRC32 crc = new CRC32();
                crc.update(file);
                if (!text(parts.get("crc32")).equals(String.valueOf(crc.getValue()))) {
                    return error(406, "crc32 not match");
                }
            }
            String hash = etag(file);
            if (key == null) {
                key = hash;
            }
            // An earlier file under the same key is always replaced here. Qiniu works differently
            // when the scope names the bucket alone: it only adds files, and it fails the upload
            // when the key already holds different content.
            s.files.put(key, new PatientServer.StoredFile(key, hash, types.get("file"), file));
            PatientServer.log("上传 " + key + " (" + file.length + " bytes)");
            JSONObject body = new JSONObject(true);
            body.put("hash", hash);
            body.put("key", key);
            return json(200, body);
        });

        // the stored files
        s.route("GET /files/{key*}", req -> {
            PatientServer.StoredFile f = s.files.get(req.path("key"));
            if (f == null) {
                return error(404, "no such file or directory");
            }
            return new Raw(200, f.mimeType == null ? "application/octet-stream" : f.mimeType, f.bytes);
        });
    }

    /** The upload token: "ak:sign:urlsafe-base64(policy)", policy {"scope":"patient","deadline":now+3600}. */
    static String uploadToken(PatientServer s) {
        JSONObject policy = new JSONObject(true);
        policy.put("scope", BUCKET);
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        return s.qiniuAccessKey + ":" + sign(s.qiniuSecretKey, encoded) + ":" + encoded;
    }

    private static String sign(String sk, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(sk.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu's etag: 0x16 + sha1 for one 4 MB block, else 0x96 + sha1 of the blocks' sha1s; url-safe base64. */
    static String etag(byte[] data) {
        try {
            byte[] out;
            if (data.length <= BLOCK) {
                out = concat((byte) 0x16, MessageDigest.getInstance("SHA-1").digest(data));
            } else {
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (int off = 0; off < data.length; off += BLOCK) {
                    all.update(MessageDigest.getInstance("SHA-1")
                            .digest(Arrays.copyOfRange(data, off, Math.min(data.length, off + BLOCK))));
                }
                out = concat((byte) 0x96, all.digest());
            }
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte first, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    private static String text(byte[] b) {
        return new String(b, StandardCharsets.UTF_8).trim();
    }

    private static Raw json(int status, JSONObject body) {
        return new Raw(status, "application/json", body.toJSONString().getBytes(StandardCharsets.UTF_8))
                .header("X-Reqid", PatientServer.randomHex(8));
    }

    private static Raw error(int status, String msg) {
        JSONObject body = new JSONObject();
        body.put("error", msg);
        return json(status, body);
    }

    /** Splits a multipart/form-data body into its named parts (and their content types). */
    private static boolean parseMultipart(Request req, Map<String, byte[]> parts, Map<String, String> types) {
        String ct = req.header("Content-Type");
        int b = ct == null ? -1 : ct.indexOf("boundary=");
        if (b < 0) {
            return false;
        }
        String boundary = ct.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] body = req.bytes;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                return false;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = null, type = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher m = PART_NAME.matcher(line);
                    name = m.find() ? m.group(1) : null;
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name != null) {
                parts.put(name, Arrays.copyOfRange(body, headEnd + 4, next));
                types.put(name, type);
            }
            pos = next + 2;
        }
        return true;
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

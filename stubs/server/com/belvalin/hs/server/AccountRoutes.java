// Stand-in for the patient app's backend: accounts, verification codes, login tokens, real-name and sign verification, feedback.
package com.belvalin.hs.server;

import com.belvalin.hs.server.PatientServer.ApiError;
import com.belvalin.hs.server.PatientServer.Request;

import java.util.Map;

/**
 * Registers the account handlers on a PatientServer, each keyed by HTTP method and path under
 * /fusCN/api, plus the upload-token path. Verification codes are kept in the server's codes map
 * under "mobile|codeType" together with an expiry time. The verify route only checks a code, while
 * register, login by code and password reset consume it through useCode, which accepts a code of
 * any type and then drops every code for that mobile. Handlers that act for a session call
 * req.user() first, and failures are thrown as ApiError with CODE_FAIL and a Chinese message.
 */
final class AccountRoutes {
    private static final String BASE = "/fusCN/api";
    /**
     * Codes stay valid for ten minutes after sending: 10 × 60 × 1000 = 600000 ms.
     */
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private AccountRoutes() {
    }

    static void register(final PatientServer s) {
        // send a verification code
        s.route("GET " + BASE + "/verification-code", req -> {
            String mobile = mobile(req, req.query("mobile"));
            String type = req.query("codeType") == null ? "" : req.query("codeType");
            // nextInt(1000000) gives 0 to 999999, zero-padded to six digits, so 42 becomes
            // "000042".
            String code = String.format("%06d", PatientServer.RANDOM.nextInt(1000000));
            // A new code for the same mobile and type replaces the old one; the array holds the
            // code and its expiry in milliseconds.
            s.codes.put(mobile + "|" + type, new Object[]{code, System.currentTimeMillis() + CODE_LIFETIME_MS});
            // lastCodes keeps only the latest code sent to each mobile, whatever its type.
            s.lastCodes.put(mobile, code);
            PatientServer.log("验证码 " + mobile + " (codeType " + type + "): " + code);
            return null;
        });

        // check a verification code (kept for the register / reset call that follows)
        s.route("GET " + BASE + "/verification-code/verify", req -> {
            String mobile = mobile(req, req.query("mobile"));
            String code = req.required(req.query("verificationCode"), "请输入验证码");
            String type = req.query("codeType") == null ? "" : req.query("codeType");
            Object[] entry = s.codes.get(mobile + "|" + type);
            // This looks up only the exact codeType and leaves the code in place, so the register
            // or reset call that follows can still use it.
            if (entry == null || !entry[0].equals(code) || (Long) entry[1] < System.currentTimeMillis()) {
                throw fail("验证码错误或已过期");
            }
            return null;
        });

        // register
        s.route("POST " + BASE + "/account/register", req -> {
            String mobile = mobile(req, req.body("account"));
            String password = req.required(req.body("password"), "请输入密码");
            String code = req.required(req.body("verificationCode"), "请输入验证码");
            // The duplicate check runs before useCode, so a failed registration of a taken number
            // leaves its codes unspent.
            if (s.accounts.containsKey(mobile)) {
                throw fail("该手机号已注册");
            }
            useCode(s, mobile, code);
            s.addUser(mobile, password);
            return null;
        });

        // login by password, login by SMS code
        s.route("GET " + BASE + "/account/login", req -> {
            String mobile = req.required(req.query("account"), "请输入手机号");
            Account a = s.accounts.get(mobile);
            String code = req.query("verificationCode");
            // A non-empty verificationCode selects SMS login and the password is never read;
            // otherwise the password must match.
            if (code != null && !code.isEmpty()) {
                if (a == null) {
                    throw fail("该手机号尚未注册");
                }
                useCode(s, mobile, code);
            } else {
                String password = req.required(req.query("password"), "请输入密码");
                // An unknown account and a wrong password give the same message.
                if (a == null || !a.password.equals(password)) {
                    throw fail("账号或密码错误");
                }
            }
            // The token returned by s.login goes into the User that is sent back.
            return a.toUser(s.login(mobile));
        });

        // logout
        s.route("DELETE " + BASE + "/account/logout", req -> {
            // req.user() runs before the token is removed, so the user is resolved while the token
            // is still present.
            req.user();
            s.tokens.remove(req.token());
            return null;
        });

        // password reset
        s.route("POST " + BASE + "/account/password/reset", req -> {
            String mobile = mobile(req, req.body("account"));
            String code = req.required(req.body("verificationCode"), "请输入验证码");
            String password = req.required(req.body("password"), "请输入新密码");
            Account a = s.accounts.get(mobile);
            if (a == null) {
                throw fail("该手机号尚未注册");
            }
            useCode(s, mobile, code);
            a.password = password;
            return null;
        });

        // feedback
        s.route("POST " + BASE + "/feedback", req -> {
            Account a = req.user();
            String content = req.required(req.body("content"), "请输入反馈内容");
            // The limit counts UTF-16 chars, so 200 Chinese characters pass and 201 fail.
            if (content.length() > 200) {
                throw fail("反馈内容不能超过200字");
            }
            s.feedback.add(new PatientServer.Feedback(a.account, content, System.currentTimeMillis()));
            return null;
        });

        // real-name certification page (opened through Alipay)
        s.route("GET " + BASE + "/verifyIdentity/url", req -> {
            req.user();
            // The name is only required here; the verifyIdentity route requires it again and
            // stores it.
            req.required(req.query("name"), "请输入姓名");
            idCard(req, req.query("identityNumber"));
            String host = req.header("Host") == null ? "127.0.0.1" : req.header("Host");
            return "http://" + host + "/fusCN/verifyIdentity/certify?bizNo=" + PatientServer.randomHex(12)
                    + "&returnUrl=jkcn%3A%2F%2Fcertification";
        });

        // real-name verification done
        s.route("GET " + BASE + "/verifyIdentity", req -> {
            Account a = req.user();
            String name = req.required(req.query("name"), "请输入姓名");
            // The ID is checked before anything is assigned, so a bad number leaves the name and
            // status unchanged.
            a.personcard = idCard(req, req.query("identityNumber"));
            a.name = name;
            a.verifyStatus = "1";
            return a.toUser(req.token());
        });

        // sign verification (bind ID card): recorded, pending review
        s.route("POST " + BASE + "/account/sign/verify", req -> {
            Account a = req.user();
            String name = req.required(req.body("name"), "请输入姓名");
            a.personcard = idCard(req, req.body("personcard"));
            a.name = name;
            // Sets the same fields as real-name verification, but verifyStatus becomes "2",
            // pending, instead of "1".
            a.verifyStatus = "2";
            return a.toUser(req.token());
        });

        // Qiniu upload token
        s.route("GET /fusCN/files/uploadtoken", req -> {
            req.user();
            return QiniuRoutes.uploadToken(s);
        });
    }

    /**
     * Returned rather than thrown, so callers write throw fail(...).
     */
    private static ApiError fail(String msg) {
        return new ApiError(PatientServer.CODE_FAIL, msg);
    }

    /**
     * Only exactly eleven digits with a leading 1 pass, such as 13812345678; a leading 2 or a
     * twelfth digit fails.
     */
    private static String mobile(Request req, String value) throws ApiError {
        String mobile = req.required(value, "请输入手机号");
        if (!mobile.matches("1\\d{10}")) {
            throw fail("手机号码格式不正确");
        }
        return mobile;
    }

    /** A valid 18-digit resident ID number (GB 11643 check digit). */
    private static String idCard(Request req, String value) throws ApiError {
        // Upper-casing lets a lower-case x check digit match.
        String id = req.required(value, "请输入身份证号").toUpperCase();
        if (!id.matches("\\d{17}[\\dX]")) {
            throw fail("身份证号码格式不正确");
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The weighted sum mod 11 indexes the check-digit table: remainder 0 needs '1' and 2 needs
        // 'X'; a sum of 204 gives 204 % 11 = 6 and so requires '6'.
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            throw fail("身份证号码格式不正确");
        }
        return id;
    }

    /** Accepts a live code sent to this mobile (any codeType) and uses up the mobile's codes. */
    private static void useCode(PatientServer s, String mobile, String code) throws ApiError {
        boolean ok = false;
        for (Map.Entry<String, Object[]> e : s.codes.entrySet()) {
            // Every entry is scanned with |= rather than stopping at the first match, and any
            // codeType counts, so a code sent for one purpose also passes another.
            ok |= e.getKey().startsWith(mobile + "|") && e.getValue()[0].equals(code)
                    && (Long) e.getValue()[1] >= System.currentTimeMillis();
        }
        if (!ok) {
            throw fail("验证码错误或已过期");
        }
        // After a match all of this mobile's codes are removed, whatever their type, so a code
        // serves one register, login or reset; lastCodes is left as it is.
        s.codes.keySet().removeIf(k -> k.startsWith(mobile + "|"));
    }
}

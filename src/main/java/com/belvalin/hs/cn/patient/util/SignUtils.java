/*
 * Signs request parameters. Each KeyValuePair becomes "key=value", and the parts are joined with
 * "&" in list order with no sorting. The secret key and a fixed literal are appended after "+"
 * separators, and the result is MD5-hashed into a 32-character lowercase hex string. The private
 * digest helpers are reached only through md5.
 */
package com.belvalin.hs.cn.patient.util;

import com.belvalin.hs.g.fdm.common.model.KeyValuePair;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SignUtils {
    private static final char[] HEX_CHARS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String digestToHex(String algorithm, byte[] data) {
        return new String(digestHexChars(algorithm, data));
    }

    private static String joinValues(Collection iterable, String separator) {
        return iterable == null ? null : joinIterator(iterable.iterator(), separator);
    }

    private static String joinIterator(Iterator<?> iterator, String separator) {
        if (iterator == null) {
            return null;
        } else {
            StringBuilder stringBuilder;
            if (!iterator.hasNext()) {
                // Empty input joins to "", and a single element returns its text with no
                // separator. Null elements add nothing but still get separators around them, so
                // [a, null, b] becomes "a&&b".
                return "";
            } else {
                Object obj = iterator.next();
                if (!iterator.hasNext()) {
                    return obj == null ? "" : obj.toString();
                } else {
                    stringBuilder = new StringBuilder(256);
                    if (obj != null) {
                        stringBuilder.append(obj);
                    }

                    while (iterator.hasNext()) {
                        if (separator != null) {
                            stringBuilder.append(separator);
                        }
                        obj = iterator.next();
                        if (obj != null) {
                            stringBuilder.append(obj);
                        }
                    }
                    return stringBuilder.toString();
                }
            }
        }
    }

    private static String buildParamString(List<KeyValuePair> parameters) {

        List parts = new ArrayList();
        Iterator iterator = parameters.iterator();

        while (iterator.hasNext()) {
            KeyValuePair param = (KeyValuePair) iterator.next();
            // A null key or value is formatted as the text "null". The parameter list itself must
            // be non-null, or the iterator call above throws.
            parts.add(String.format("%s=%s", param.getKey(), param.getValue()));
        }
        return joinValues(parts, "&");
    }


    public static String sign(List<KeyValuePair> parameters, String secretKey) {
        String paramStr = buildParamString(parameters);
        // An empty parameter list still produces a string that starts with "+". getBytes() uses
        // the platform default charset, so non-ASCII values are hashed in that encoding.
        paramStr = paramStr + "+" + secretKey + "+" + "YOUR_SIGN_SALT";
        return md5(paramStr.getBytes());
    }


    public static String md5(byte[] bytes) {
        return digestToHex("MD5", bytes);
    }


    private static MessageDigest getMessageDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm becomes an unchecked IllegalStateException, so callers need no
            // checked-exception handling.
            throw new IllegalStateException("Could not find MessageDigest with algorithm \"" + algorithm + "\"", e);
        }
    }

    //-----digest方法

	/**
	 * 计算digest方法值，并返回16进制char数组
	 */
	private static char[] digestHexChars(String algorithm, byte[] data) {
		return toHexChars(digest(algorithm, data));
	}

    /**
	 * 将原二进制转成16进制字符表示（固定32个字符，对应MD5摘要长度）
	 */
	private static char[] toHexChars(byte[] bytes) {
		// Thirty-two characters hold two hex digits per byte, which fits the 16-byte MD5 digest
		// exactly.
		char[] hexChars = new char[32];

		for(int j = 0; j < hexChars.length; j += 2) {
			byte byteValue = bytes[j / 2];
			// The byte is sign-extended to int, but the mask after the shift keeps only the high
			// nibble. 0xAF (-81) becomes 0xFFFFFFAF, shifts to 0x0FFFFFFA and masks to 0xA, giving
			// 'a'; the low nibble then gives 'f'.
			hexChars[j] = HEX_CHARS[(byteValue >>> 4) & 0xF];
			hexChars[j + 1] = HEX_CHARS[byteValue & 0xF];
		}

		return hexChars;
	}

	/**
	 * 计算信息摘要
	 * @param	algorithm 算法
	 * @param	data 数据
	 * @return 信息摘要
	 */
	private static byte[] digest(String algorithm, byte[] data) {
		return getMessageDigest(algorithm).digest(data);
	}
}

/*
 * Hashes and encodes strings using only java.* classes: MD5 as lowercase hex, a reversible
 * XOR-then-Base64 encoding, and a request signature built from sorted parameters.
 * getHttpParamsSecuryKey calls encodeByMD5 twice, once on the account id and once on the joined
 * string. encodeBySelf and decodeBySelf share the xor helper.
 */
package com.selmelia.wpchat.android.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * 加密/编码工具。只用java.*，不依赖android，服务端也可以调用。
 */
public abstract class SecurityUtils {

    /** 自编码用的密钥 */
    private static final byte[] SELF_KEY = "wpchat.self.2014".getBytes(StandardCharsets.UTF_8);

    /** 请求签名的参数名，不参加签名 */
    private static final String SECURY_KEY_NAME = "securyKey";

    /**
     * MD5，返回32位小写十六进制；null返回null
     */
    public static String encodeByMD5(String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bs = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bs.length * 2);
            for (byte b : bs) {
                // Each byte gives two hex digits, high nibble first. The & 0xf drops sign
                // extension, so 0xAB becomes "ab" and the output is always 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 可逆的自编码(用于保存和传送密码)：UTF-8字节与密钥异或后Base64；null返回null
     */
    public static String encodeBySelf(String str) {
        if (str == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(xor(str.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * encodeBySelf的逆运算；null返回null，不是自编码的串也返回null
     */
    public static String decodeBySelf(String str) {
        if (str == null) {
            return null;
        }
        try {
            // Only text that is not valid Base64 returns null; valid Base64 that encodeBySelf did
            // not make still decodes to some string.
            return new String(xor(Base64.getDecoder().decode(str)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 请求参数签名：参数按名字排序后拼成 name=value&...(null值当作空串，securyKey本身不算)，
     * 再拼上accountId的MD5，整体取MD5
     */
    public static String getHttpParamsSecuryKey(Map<String, String> params, String accountId) {
        // TreeMap sorts the names in String order, so the signature does not depend on the
        // caller's map order; null names and securyKey itself are skipped.
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && !SECURY_KEY_NAME.equals(entry.getKey())) {
                    sorted.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // Example: {b=2, a=null} with accountId "u" signs "a=&b=2&key=" followed by the MD5 of
        // "u"; a null accountId hashes the empty string.
        sb.append("key=").append(encodeByMD5(accountId == null ? "" : accountId));
        return encodeByMD5(sb.toString());
    }

    private static byte[] xor(byte[] bs) {
        byte[] ret = new byte[bs.length];
        for (int i = 0; i < bs.length; i++) {
            // The key repeats by index modulo its length, so applying xor twice gives back the
            // original bytes; this is what lets decodeBySelf undo encodeBySelf.
            ret[i] = (byte) (bs[i] ^ SELF_KEY[i % SELF_KEY.length]);
        }
        return ret;
    }
}

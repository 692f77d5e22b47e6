/*
 * Turns a password into the MD5 hex digest of its UTF-8 bytes. A null password throws
 * NullPointerException when getBytes is called.
 */
package com.ixlevia.utils;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * 密码摘要，单向不可解密
 */
public class MyPassword {

    /**
     * 返回密码的MD5摘要（32位小写十六进制）
     */
    public static String encrypt(String password) {
        return DigestUtils.md5DigestAsHex(password.getBytes(StandardCharsets.UTF_8));
    }
}

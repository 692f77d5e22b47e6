/*
 * Holds token constants: a ten-hour expiry (36,000,000 milliseconds) and a secret string.
 */
package com.ixlevia.utils;

public class TokenUtils {

    // 过期时间  10小时
    private static final long EXPIRE_TIME = 10 * 60 * 60 * 1000;

    // 私钥
    private static final String TOKEN_SECRET = "TOKEN_SECRET_PLACEHOLDER";

}

/*
 * String helpers: emptiness checks, camelCase to snake_case conversion used for sort columns, a
 * date parse handed to WmsUtils, and an MD5 hex digest of a request id.
 */
package com.ixlevia.utils;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Date;

import org.springframework.util.DigestUtils;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 判断字符串是否为空（null或空串）
     */
    public static boolean isEmpty(String str) {
        // A string made only of spaces counts as not empty here.
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 驼峰转下划线，例如 remainNum 转为 remain_num
     */
    public static String toUnderScoreCase(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isUpperCase(c)) {
                // An underscore goes in only when the previous character is neither upper case nor
                // an underscore. So a run of capitals stays together: URLPath gives urlpath,
                // remainNum gives remain_num, and a_B stays a_b.
                if (i > 0 && !Character.isUpperCase(str.charAt(i - 1)) && str.charAt(i - 1) != '_') {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * MES日期字符串（yyyy-MM-dd开头）转为日期
     */
    public static Date toDate(String date) throws ParseException {
        return WmsUtils.dateStringToDate(date);
    }

    /**
     * 四向车系统的密钥：请求号的MD5（32位小写十六进制）
     */
    public static String containerMd5(String requestId) {
        if (requestId == null) {
            return null;
        }
        // Same digest as MyPassword: 32 lowercase hex characters of the MD5 of the UTF-8 bytes.
        return DigestUtils.md5DigestAsHex(requestId.getBytes(StandardCharsets.UTF_8));
    }
}

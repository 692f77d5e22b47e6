/*
 * Return codes for API replies with display names, carried in the reply's code field: 0 means
 * success and 999 means error.
 */
package com.ixlevia.constants.enums;

/**
 * 接口返回码枚举
 **/
public enum ResponseCode {

    OK (0, "成功"),
    ERROR (999, "错误");

    private final Integer code;
    private final String name;

    ResponseCode(Integer code, String name) {
        this.code = code;
        this.name = name;
    }

    public Integer getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

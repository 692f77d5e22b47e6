/*
 * Maps storage-location states to integer codes with display names: 0 is a free location and 1 is
 * an occupied one.
 */
package com.ixlevia.constants.enums;

/**
 * 库位状态枚举
 **/
public enum LocationStatus {

    EMPTY (0, "空闲"),
    OCCUPY (1, "占用");

    private final Integer code;
    private final String name;

    LocationStatus(Integer code, String name) {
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

/*
 * Holds stock-check order states as integer codes with display names. Only the created state, code
 * 0, is defined.
 */
package com.ixlevia.constants.enums;

/**
 * 盘点单状态枚举
 **/
public enum OrderCheckStatusEnum {

    CREATED (0, "已创建");

    private final Integer code;
    private final String name;

    OrderCheckStatusEnum(Integer code, String name) {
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

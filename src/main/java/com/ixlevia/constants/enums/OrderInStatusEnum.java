/*
 * Codes for inbound order states with display names: 0 new, 2 carrier bound, 3 stored. No constant
 * uses code 1.
 */
package com.ixlevia.constants.enums;

/**
 * 入库单状态枚举
 **/
public enum OrderInStatusEnum {

    CREATE (0, "新建"),
    BINDING (2, "已绑定载具"),
    IN (3, "已入库");

    private final Integer code;
    private final String name;

    OrderInStatusEnum(Integer code, String name) {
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

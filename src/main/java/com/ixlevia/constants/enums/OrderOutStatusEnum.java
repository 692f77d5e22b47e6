/*
 * Codes for outbound order states with display names: 0 once the order is created, 1 while it is
 * being executed.
 */
package com.ixlevia.constants.enums;

/**
 * 出库单状态枚举
 **/
public enum OrderOutStatusEnum {

    CREATED (0, "已创建"),
    RUNNING (1, "执行中");

    private final Integer code;
    private final String name;

    OrderOutStatusEnum(Integer code, String name) {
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

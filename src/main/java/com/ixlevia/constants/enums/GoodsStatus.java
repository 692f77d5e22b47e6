/*
 * Lists goods states as fixed integer codes with Chinese display names. Only the normal state,
 * code 0, is defined.
 */
package com.ixlevia.constants.enums;

/**
 * 物品状态枚举
 **/
public enum GoodsStatus {

    OK (0, "正常");

    private final Integer code;
    private final String name;

    GoodsStatus(Integer code, String name) {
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

/*
 * Carrier states as integer codes with display names: 1 entering storage, 2 stored in a location,
 * 3 leaving storage.
 */
package com.ixlevia.constants.enums;

/**
 * 载具状态枚举
 **/
public enum VehicleStatus {

    IN (1, "入库中"),
    ON (2, "在库"),
    OUT (3, "出库中");

    private final Integer code;
    private final String name;

    VehicleStatus(Integer code, String name) {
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

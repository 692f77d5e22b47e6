/*
 * Kate task states, each pairing an integer code with a Chinese label. Codes are 0, 1, 2, 3 and 5,
 * so no state uses 4.
 */
package com.ixlevia.constants.enums;

/**
 * Kate任务状态
 **/
public enum KateTaskStatus {

    NEW(0, "待下发"),
    WAIT (1, "已下发"),
    RUN (2, "执行中"),
    PICKING (3, "正在拣货"),
    FINISH (5, "任务完成");

    private final Integer code;
    private final String name;

    KateTaskStatus(Integer code, String name) {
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

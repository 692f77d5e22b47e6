/*
 * WMS task states as integer codes with Chinese labels: 0 to 8 follow a task from creation through
 * outbound, conveyor, picking, return and counting, while 100, 998 and 999 mark finish, cancel and
 * error.
 */
package com.ixlevia.constants.enums;

/**
 * 任务状态枚举
 **/
public enum WmsTaskStatus {

    NEW(0, "任务新建，待下发"),
    WAIT (1, "任务已下发"),
    RUN (2, "任务开始执行"),
    OUT_SUCCESS (3, "出库完成"),
    TRANS_MOVE (4, "输送线转运中"),
    ARRIVE_STAND (5, "到达拣选站台"),
    PICKING (6, "正在拣货"),
    BACKING (7, "正在回库"),
    INVENTORY (8, "盘点中"),
    FINISH (100, "任务完成"),
    CANCEL (998, "任务取消"),
    EXCEPTION (999, "任务异常");

    private final Integer code;
    private final String name;

    WmsTaskStatus(Integer code, String name) {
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

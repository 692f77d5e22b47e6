/*
 * Numbers the four task kinds (inbound 1, outbound 2, stock check 3, relocation 4). Callers can
 * turn a stored code back into its constant.
 */
package com.ixlevia.constants.enums;

/**
 * 任务类型枚举
 **/
public enum TaskType {

    IN (1, "入库"),
    OUT (2, "出库"),
    INVENTORY (3, "盘点"),
    MOVE (4, "移库");

    private final Integer code;
    private final String name;

    TaskType(Integer code, String name) {
        this.code = code;
        this.name = name;
    }

    public Integer getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * 根据编码获取任务类型，未知编码返回null
     */
    public static TaskType getTaskType(Integer code) {
        for (TaskType taskType : values()) {
            // The constant's own code calls equals on the argument. So a null argument matches
            // nothing, and the loop ends by returning null.
            if (taskType.code.equals(code)) {
                return taskType;
            }
        }
        return null;
    }
}

/*
 * Stock states as integer codes with Chinese labels: -2 and -1 before and during inbound, 0 for
 * normal stock, 1 to 6 for outbound, picking, counting and conveyor return, and 9 for locked
 * stock. getCode and getValue expose the pair.
 */
package com.ixlevia.constants.enums;

/**
 * 库存状态枚举
 **/
public enum StockStatus {
    /**
     * 待入库
     */
    WAIT_IN(-2, "待入库"),

    /**
     * 正在入库
     */
    IN_ING(-1, "正在入库"),

    /**
     * 正常
     */
    OK(0, "库存正常"),

    /**
     * 出库中
     */
    OUT(1, "准备出库"),

    /**
     * 移动中出库
     */
    MOVING(2, "正在出库"),

    /**
     * 出库完成
     */
    TRANS(3, "出库完成"),

    /**
     * 站台正在拣货
     */
    PICKING(4, "站台拣货中"),

    /**
     * 站台正在盘点
     */
    INVENTORY_OUT(5, "站台盘点中"),

    /**
     * 物料正在输送线回库
     */
    BACKING(6, "正在回库"),

    /**
     * 冻结中
     */
    LOCK(9, "库存锁定")
    ;

    private final Integer code;
    private final String value;

    StockStatus(Integer code, String value) {
        this.code = code;
        this.value = value;
    }

    public Integer getCode() {
        return code;
    }

    public String getValue(){return value;}
}

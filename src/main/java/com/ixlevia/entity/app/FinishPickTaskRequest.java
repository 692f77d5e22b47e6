/*
 * Carries the data for finishing a pick task as a mutable bean whose fields are all nullable
 * strings or wrappers, each with a plain getter and setter. Nothing here validates, derives or
 * relates one field to another, and it does not extend BaseEntity, so it has no toLoggerString.
 * Callers must check for null themselves, because unboxing an unset Integer or Double into a
 * primitive throws NullPointerException.
 */
package com.ixlevia.entity.app;

public class FinishPickTaskRequest {
    private String taskId;
    private String kateTaskId;
    private String boxNo;
    private String partNo;
    /**
     * The counts are Integer rather than int, so a count that was never set reads as null, not 0.
     */
    private Integer needNum;
    private Integer realNum;
    private Integer realPickNum;



    /**
     * These four fields sit apart from the pick counts above but are stored and returned the same
     * way, with no link to the other fields.
     */
    private String vehicleNo;
    private Integer goodsNum;
    /**
     * No unit or precision is fixed here; the value is stored exactly as the caller sets it.
     */
    private Double weight;
    private Integer pickNum;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getKateTaskId() {
        return kateTaskId;
    }

    public void setKateTaskId(String kateTaskId) {
        this.kateTaskId = kateTaskId;
    }

    public String getBoxNo() {
        return boxNo;
    }

    public void setBoxNo(String boxNo) {
        this.boxNo = boxNo;
    }

    public String getPartNo() {
        return partNo;
    }

    public void setPartNo(String partNo) {
        this.partNo = partNo;
    }

    public Integer getNeedNum() {
        return needNum;
    }

    public void setNeedNum(Integer needNum) {
        this.needNum = needNum;
    }

    public Integer getRealNum() {
        return realNum;
    }

    public void setRealNum(Integer realNum) {
        this.realNum = realNum;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public Integer getRealPickNum() {
        return realPickNum;
    }

    public void setRealPickNum(Integer realPickNum) {
        this.realPickNum = realPickNum;
    }

    public Integer getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(Integer goodsNum) {
        this.goodsNum = goodsNum;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Integer getPickNum() {
        return pickNum;
    }

    public void setPickNum(Integer pickNum) {
        this.pickNum = pickNum;
    }

}

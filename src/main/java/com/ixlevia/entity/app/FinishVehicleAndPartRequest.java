/*
 * Holds a task identifier and an actual picked count. Both start null, and this class neither
 * validates nor checks either of them.
 */
package com.ixlevia.entity.app;

public class FinishVehicleAndPartRequest {

    private String wmsTaskId;
    private Integer realPickNum;


    public String getWmsTaskId() {
        return wmsTaskId;
    }

    public void setWmsTaskId(String wmsTaskId) {
        this.wmsTaskId = wmsTaskId;
    }

    public Integer getRealPickNum() {
        return realPickNum;
    }

    public void setRealPickNum(Integer realPickNum) {
        this.realPickNum = realPickNum;
    }
}

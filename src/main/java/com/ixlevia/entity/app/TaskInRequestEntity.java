/*
 * Carries one line of a station inbound request: carrier, goods, count, weight, operator,
 * production date and the empty-carrier flag.
 */
package com.ixlevia.entity.app;

import java.util.Date;

import lombok.Data;

/**
 * 站台入库请求，每行一种物料
 */
@Data
public class TaskInRequestEntity {
    private String vehicleNo;
    private String goodsId;
    private Integer goodsNum;
    private Double weight;
    private String userName;
    private Date productionDate;
    // "0" 表示空箱入库
    private String isEmpty;
}

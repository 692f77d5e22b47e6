/*
 * Carries a station outbound request: goods, needed quantity, carrier and operator.
 */
package com.ixlevia.entity.app;

import lombok.Data;

/**
 * 站台出库请求
 */
@Data
public class TaskOutRequestEntity {
    private String goodsId;
    private Integer needNum;
    private String vehicleNo;
    private String userName;
}

/*
 * Carries a station stock-check request: the goods, the carrier and the operating user.
 */
package com.ixlevia.entity.app;

import lombok.Data;

/**
 * 站台盘库请求
 */
@Data
public class InventoryTask {
    private String goodsId;
    private String vehicleId;
    private String userName;
}

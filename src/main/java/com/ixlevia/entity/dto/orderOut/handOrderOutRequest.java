/*
 * Holds goods id, quantity, vehicle number and location read from request JSON.
 */
package com.ixlevia.entity.dto.orderOut;

import com.fasterxml.jackson.annotation.JsonProperty;

public class handOrderOutRequest {
    @JsonProperty("goodsId")
    public String goodsId;              // 物品ID
    /**
     * Primitive int, so an absent goodsNum binds as 0, not null.
     */
    @JsonProperty("goodsNum")
    public int goodsNum;                // 物品数量
    @JsonProperty("vehicleNo")
    public String vehicleNo;
    @JsonProperty("location")
    public String location;             // 货位
}

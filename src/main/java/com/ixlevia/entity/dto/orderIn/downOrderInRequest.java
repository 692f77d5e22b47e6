/*
 * Request for an inbound order. Its fields are public and have no accessors, so Jackson binds them
 * directly. goodsNum is a primitive int, so an omitted value arrives as 0 rather than null.
 */
package com.ixlevia.entity.dto.orderIn;

import com.fasterxml.jackson.annotation.JsonProperty;

public class downOrderInRequest {
    @JsonProperty("efSelect")
    public String efSelect;             // G 空托盘，E 原料
    @JsonProperty("abcSelect")
    public String abcSelect;            // 库位等级 A/B/C
    @JsonProperty("vehicleNo")
    public String vehicleNo;            // 载具号
    @JsonProperty("goodsId")
    public String goodsId;              // 物品ID
    @JsonProperty("goodsNum")
    public int goodsNum;                // 物品数量
}

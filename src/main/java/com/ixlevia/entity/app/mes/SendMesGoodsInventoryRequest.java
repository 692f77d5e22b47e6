/*
 * Inventory payload with a guid, an inventory number and a list of rows, mapped by Jackson to the
 * given JSON keys, with no validation constraints.
 */
package com.ixlevia.entity.app.mes;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * 发送mes物品库存请求数据
 */
@Data
public class SendMesGoodsInventoryRequest {

    @JsonProperty("guid")
    private String guid;

    @JsonProperty("InventoryNo")
    private String inventoryNo;

    @JsonProperty("Row")
    private List<SendMesGoodsInventoryRow> row;

}

/*
 * One row of the inventory payload: Losnr, LotQty as text and Warehouse, with no validation
 * constraints.
 */
package com.ixlevia.entity.app.mes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class SendMesGoodsInventoryRow {

    @JsonProperty("Losnr")
    private String losnr;

    @JsonProperty("LotQty")
    private String lotQty;

    @JsonProperty("Warehouse")
    private String warehouse;
}

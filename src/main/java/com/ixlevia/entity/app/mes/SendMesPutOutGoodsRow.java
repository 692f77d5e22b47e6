/*
 * One line of an outbound transfer, nested under the Row key of SendMesPutOutGoodsRequest.
 */
package com.ixlevia.entity.app.mes;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class SendMesPutOutGoodsRow {
    @JsonProperty("TransferLine")
    private String transferLine;

    @JsonProperty("Losnr")
    private String losnr;

    @JsonProperty("LotQty")
    private String lotQty;

    /**
     * Each line carries its own vehicle and warehouse, so lines within one transfer can differ.
     */
    @JsonProperty("VehicleNo")
    private String vehicleNo;

    @JsonProperty("Warehouse")
    private String warehouse;
}

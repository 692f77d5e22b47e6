/*
 * Jackson-mapped stock message for one lot, giving its item, warehouse, bin, vehicle, quantity and
 * unit.
 */
package com.ixlevia.entity.app.mes;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class SendMesStockRequest {
    @JsonProperty("guid")
    private String guid;
    @JsonProperty("Warehouse")
    private String Warehouse;
    @JsonProperty("ItemCode")
    private String ItemCode;
    @JsonProperty("Losnr")
    private String Losnr;
    /**
     * The quantity is text, and its unit travels in the separate Unit key.
     */
    @JsonProperty("LotQty")
    private String LotQty;
    @JsonProperty("Unit")
    private String Unit;
    @JsonProperty("BinCode")
    private String BinCode;
    @JsonProperty("VehicleNo")
    private String VehicleNo;
}

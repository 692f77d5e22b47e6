/*
 * Binds an inbound request from JSON. Guid, type, item code, quantity and warehouse are required,
 * while Losnr and VehicleNo carry no constraint.
 */
package com.ixlevia.entity.app.mes;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import lombok.Data;

@Data
public class ReceiptInRequest {
    
    @JsonProperty("guid")
    @NotBlank(message ="唯一识别码不允许为空或者空字符串" )
    private String guid;

    @JsonProperty("Type")
    @NotNull(message ="入库类型不允许为空" )
    private Integer type;

    @JsonProperty("Losnr")
    public String losnr;

    @JsonProperty("VehicleNo")
    public String vehicleNo;

    @JsonProperty("ItemCode")
    @NotBlank(message ="料号不允许为空" )
    public String itemCode;

    @JsonProperty("LotQty")
    @NotNull(message ="数量不允许为空" )
    public String lotQty;

    @JsonProperty("Warehouse")
    @NotBlank(message ="库别不允许为空" )
    public String warehouse;
}

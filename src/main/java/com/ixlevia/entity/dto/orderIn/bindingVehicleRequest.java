/*
 * Request body that pairs a carrier number with a scanned barcode. The JSON property names are the
 * same as the field names.
 */
package com.ixlevia.entity.dto.orderIn;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class bindingVehicleRequest {
    @JsonProperty("vehicleNo")
    private String vehicleNo;               // 载具号
    @JsonProperty("code")
    private String code;                    // 扫描的条码
}

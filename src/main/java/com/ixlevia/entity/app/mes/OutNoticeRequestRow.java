/*
 * One item line of a shipment notice, bound from its JSON keys.
 */
package com.ixlevia.entity.app.mes;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;
import lombok.Data;

@Data
public class OutNoticeRequestRow {
    @Pattern(regexp = "^\\d+$", message = "行号必须为数字")
    @JsonProperty("TransferLine")
    private String transferLine;

    @NotBlank(message = "料号不允许为空或者空字符串")
    @JsonProperty("ItemCode")
    private String itemCode;

    @JsonProperty("Qty")
    private String qty;

    @NotBlank(message = "单位不允许为空或者空字符串")
    @JsonProperty("Unit")
    private String unit;
}

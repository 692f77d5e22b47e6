/*
 * Binds a shipment notice from JSON: source and target warehouse, an integer type, the planned
 * delivery date as text, and a non-empty array of item rows. Bean Validation checks these header
 * fields before the request is used.
 */
package com.ixlevia.entity.app.mes;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import lombok.Data;

/**
 * 发货通知请求数据
 */
@Data
public class OutNoticeRequest {

    @NotBlank(message = "唯一识别码不允许为空或者空字符串")
    @JsonProperty("guid")
    private String guid;

    @NotBlank(message = "发货通知单不允许为空或者空字符串")
    @JsonProperty("TransferNo")
    private String transferNo;

    @NotBlank(message = "源库别不允许为空或者空字符串")
    @JsonProperty("FWarehouse")
    private String fWarehouse;

    /**
     * The target warehouse has no constraint, so null or blank values are accepted.
     */
    @JsonProperty("Twarehouse")
    private String tWarehouse;

    @NotNull(message = "类型不允许为空")
    @JsonProperty("Type")
    private Integer type;

    @NotBlank(message = "计划交货日不允许为空或者空字符串")
    @JsonProperty("RDate")
    private String rDate;

    @NotEmpty(message = "行信息不允许为空")
    @JsonProperty("Row")
    private OutNoticeRequestRow[] row;

}

/*
 * Binds an inventory-count request from JSON, mapping guid, InventoryNo and IWarehouse, each of
 * which must be non-blank when Bean Validation runs.
 */
package com.ixlevia.entity.app.mes;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;
import lombok.Data;

/**
 * 盘点请求数据
 */
@Data
public class CheckNoticeRequest {
    @NotBlank(message = "唯一识别码不允许为空或者空字符串")
    @JsonProperty("guid")
    private String guid;

    @NotBlank(message = "盘点单号不允许为空或者空字符串")
    @JsonProperty("InventoryNo")
    private String inventoryNo;

    @NotBlank(message = "盘点库别不允许为空或者空字符串")
    @JsonProperty("IWarehouse")
    private String iWarehouse;
}

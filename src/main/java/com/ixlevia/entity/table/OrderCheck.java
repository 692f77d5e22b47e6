/*
 * Stock-check order row: record number, check order number, warehouse, status code and creation
 * time. An explicit annotation on each field fixes its JSON property name.
 */
package com.ixlevia.entity.table;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.Date;

/**
 * 盘点单
 */
@Data
public class OrderCheck {
    @JsonProperty("recordId")
    private String recordId;        // 记录号

    @JsonProperty("checkId")
    private String checkId;         // 盘点单号

    @JsonProperty("warehouse")
    private String warehouse;       // 盘点库别

    @JsonProperty("status")
    private Integer status;         // 状态

    @JsonProperty("createTime")
    private Date createTime;        // 创建时间
}

/*
 * Carries one inbound order row as a Lombok bean whose generated accessors, equals, hashCode and
 * toString cover all fields, with Jackson reading and writing each field under its own name.
 */
package com.ixlevia.entity.table;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * The all-args constructor takes parameters in field declaration order, rowId first and remark
 * last, so reordering or adding fields changes its signature.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AppOrderIn {
    @JsonProperty("rowId")
    private String rowId;                   // 行id
    @JsonProperty("guid")
    private String guid;                    // 单据id
    @JsonProperty("inType")
    private Integer inType;                    // 入库类型
    @JsonProperty("batchNo")
    private String batchNo;                 // 批次号
    @JsonProperty("vehicleNo")
    private String vehicleNo;               // 车牌号
    @JsonProperty("goodsId")
    private String goodsId;                 // 物品id
    /**
     * BigDecimal keeps fractional quantities exact, e.g. 2.5 stays 2.5 rather than a rounded
     * binary value.
     */
    @JsonProperty("goodsNum")
    private BigDecimal goodsNum;            // 入库数量
    @JsonProperty("wareHouse")
    private String wareHouse;               // 仓库
    @JsonProperty("orderStatus")
    private Integer orderStatus;            // 入库状态
    @JsonProperty("createTime")
    private LocalDateTime createTime;       // 创建时间
    /**
     * Held as plain text, unlike the LocalDateTime timestamps, so no date format is checked when
     * it is set.
     */
    @JsonProperty("productionDate")
    private String productionDate;          // 生产日期
    @JsonProperty("createPerson")
    private String createPerson;            // 操作人
    @JsonProperty("updateTime")
    private LocalDateTime updateTime;       // 更新时间
    @JsonProperty("remark")
    private String remark;                  // 备注

    /**
     * Sets only guid, leaving every other field null.
     */
    public AppOrderIn(String guid) {
        this.guid = guid;
    }

    /**
     * Sets only batchNo, goodsNum and orderStatus; rowId, guid, createTime and the other fields
     * stay null.
     */
    public AppOrderIn(String batchNo, BigDecimal goodsNum, Integer orderStatus) {
        this.batchNo = batchNo;
        this.goodsNum = goodsNum;
        this.orderStatus = orderStatus;
    }
}

/*
 * Holds one outbound order line as a plain data record. Lombok's @Data generates the getters,
 * setters, equals, hashCode and toString. Each @JsonProperty fixes the JSON key for its field, so
 * renaming a Java field does not change the JSON format.
 */
package com.ixlevia.entity.table;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class OrderOut {
    @JsonProperty("rowId")
    private String rowId;

    @JsonProperty("recordId")
    private String recordId;

    @JsonProperty("orderId")
    private String orderId;

    @JsonProperty("warehouseOrigin")
    private String warehouseOrigin;

    @JsonProperty("warehouseDestination")
    private String warehouseDestination;

    @JsonProperty("orderType")
    private Integer orderType;

    @JsonProperty("deliveryTime")
    private Date deliveryTime;

    @JsonProperty("rowNo")
    private Integer rowNo;

    @JsonProperty("goodsId")
    private String goodsId;

    @JsonProperty("goodsName")
    private String goodsName;

    /**
     * The quantity is kept as text, not a number, so callers must parse it before doing
     * arithmetic.
     */
    @JsonProperty("goodsNum")
    private String goodsNum;

    @JsonProperty("unit")
    private String unit;

    @JsonProperty("status")
    private Integer status;

    @JsonProperty("createTime")
    private Date createTime;

    @JsonProperty("remark")
    private String remark;

    @JsonProperty("batchNo")
    private String batchNo;

    /**
     * Fills only rowId and leaves every other field null.
     */
    public OrderOut(String rowId) {
        this.rowId = rowId;
    }
}

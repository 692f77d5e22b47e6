/*
 * Request to change the real count on one inbound order line. realNum is a BigDecimal, so a
 * decimal value in the JSON is accepted as well as a whole number.
 */
package com.ixlevia.entity.dto.orderIn;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.math.BigDecimal;

@Data
public class updateNumRequest {
    @JsonProperty("rowId")
    private String rowId;                   // 入库单行号
    @JsonProperty("realNum")
    private BigDecimal realNum;             // 实存件数
}

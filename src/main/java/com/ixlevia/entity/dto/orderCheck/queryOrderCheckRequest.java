/*
 * Query filter for stock-check orders: the list of status codes to match.
 */
package com.ixlevia.entity.dto.orderCheck;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class queryOrderCheckRequest {
    @JsonProperty("orderStatus")
    private List<Integer> orderStatus;      // 盘点单状态
}

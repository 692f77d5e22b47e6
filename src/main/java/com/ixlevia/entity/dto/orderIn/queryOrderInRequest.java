/*
 * Query filter for inbound orders: free search text plus the list of status codes to match.
 */
package com.ixlevia.entity.dto.orderIn;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class queryOrderInRequest {
    @JsonProperty("searchStr")
    private String searchStr;               // 查询字符串
    @JsonProperty("orderStatus")
    private List<Integer> orderStatus;      // 入库单状态
}

/*
 * Holds search text and a list of status codes for a query, with Lombok generating accessors.
 */
package com.ixlevia.entity.dto.orderOut;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class queryOrderOutRequest {
    @JsonProperty("searchStr")
    private String searchStr;               // 查询字符串
    @JsonProperty("orderStatus")
    public List<Integer> orderStatus;       // 任务单状态
}

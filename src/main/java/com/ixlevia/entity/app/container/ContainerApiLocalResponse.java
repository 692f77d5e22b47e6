/*
 * Reply sent back to the four-way shuttle system. Both fields serialize as JSON strings under the
 * names code and message.
 */
package com.ixlevia.entity.app.container;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 返回给四向车系统的结果
 */
@Data
@AllArgsConstructor
public class ContainerApiLocalResponse {
    @JsonProperty("code")
    private String code;

    @JsonProperty("message")
    private String message;
}

/*
 * Reply sent to the MES. code is a primitive int, so it always serializes as a number and can
 * never be null.
 */
package com.ixlevia.entity.app.mes;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 返回给MES的结果，1成功，0失败
 */
@Data
@AllArgsConstructor
public class MesApiLocalResponse {
    @JsonProperty("code")
    private int code;

    @JsonProperty("message")
    private String message;
}

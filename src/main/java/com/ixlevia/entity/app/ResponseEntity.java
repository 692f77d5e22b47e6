/*
 * Generic reply body made of a code, a message and an optional data payload. The two-argument
 * constructor leaves returnData null for replies that carry no data.
 */
package com.ixlevia.entity.app;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 通用接口返回格式
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResponseEntity {
    // 返回码
    private Integer code;
    // 返回信息
    private String message;
    // 返回数据
    private Object returnData;

    public ResponseEntity(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}

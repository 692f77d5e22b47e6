package com.ixlevia.entity.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * WMS前端接口返回格式，例如 {code:0,msg:"查询成功",data:[...]}
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WmsApiResponse<T> {
    // 返回码
    private Integer code;
    // 返回信息
    private String msg;
    // 返回数据
    private T data;
}

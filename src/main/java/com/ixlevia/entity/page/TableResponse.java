package com.ixlevia.entity.page;

import java.util.List;

import lombok.Data;

/**
 * 通用表格返回格式
 */
@Data
public class TableResponse {
    // 返回码
    private Integer code;
    // 返回信息
    private String message;
    // 当前页数据
    private List<?> rows;
    // 符合条件的总数
    private Long total;
}

package com.ixlevia.entity.page;

import lombok.Data;

/**
 * 通用表格请求格式
 */
@Data
public class TableRequest<T, S> {
    // 分页信息
    private PageDomain page;
    // 查询条件
    private T param;
}

package com.ixlevia.entity.page;

import com.ixlevia.utils.StringUtils;
import lombok.Data;

/**
 * 分页请求数据
 */
@Data
public class PageDomain {
    // 当前页
    private Integer pageNum;
    // 每页数量
    private Integer pageSize;
    // 排序列
    private String orderByColumn;
    // 排序方向 asc 或 desc
    private String isAsc;

    /**
     * 排序语句：下划线格式的列名加 asc 或 desc，方向只取这两个词
     */
    public String getOrderBy() {
        return StringUtils.toUnderScoreCase(orderByColumn) + ("desc".equalsIgnoreCase(isAsc) ? " desc" : " asc");
    }
}

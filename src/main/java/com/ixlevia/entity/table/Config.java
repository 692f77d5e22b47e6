package com.ixlevia.entity.table;

import lombok.Data;

/**
 * 系统配置表
 */
@Data
public class Config {
    // 配置名
    private String configName;
    // 配置值
    private String configValue;
}

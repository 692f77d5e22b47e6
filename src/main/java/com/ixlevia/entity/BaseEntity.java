/*
 * Provides any subclass with a JSON rendering of its bean properties, built by fastjson2, for log
 * lines.
 */
package com.ixlevia.entity;

import com.alibaba.fastjson2.JSON;

public class BaseEntity {
    public String toLoggerString() {
        return JSON.toJSONString(this);
    }
}

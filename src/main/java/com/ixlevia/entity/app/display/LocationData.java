/*
 * One goods line on a location for the display screen: goods id, name and count.
 */
package com.ixlevia.entity.app.display;

import lombok.Data;

/**
 * 大屏库位物料明细
 */
@Data
public class LocationData {
    private String goodsId;
    private String goodsName;
    private Integer goodsNum;
}

package com.ixlevia.entity.table;

import com.ixlevia.entity.BaseEntity;

import lombok.Data;

/**
 * 物品信息表
 */
@Data
public class Goods extends BaseEntity {
    // 物品编码
    private String goodsId;
    // 物品名称
    private String goodsName;
}

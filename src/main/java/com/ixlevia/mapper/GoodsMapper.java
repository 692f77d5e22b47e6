/*
 * MyBatis mapper for item data: listing by example object, a single fetch by goodsId, and insert,
 * update and delete calls returning affected row counts.
 */
package com.ixlevia.mapper;

import com.ixlevia.entity.table.Goods;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * @FileName GoodsMapper.java
 * @Description 物品信息
 */
@Mapper
public interface GoodsMapper {

    List<Goods> selGoods(Goods goods);

    Goods selGoodsByGoodsId(String goodsId);

    int addGoods(Goods goods);

    int modifyGoods(Goods goods);

    int deleteGoods(String goodsId);
}

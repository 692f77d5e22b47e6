/*
 * Service contract for item data with the same five operations and signatures as the goods mapper.
 */
package com.ixlevia.service;

import com.ixlevia.entity.table.Goods;

import java.util.List;

/**
 * @FileName GoodsService.java
 * @Description 物品信息
 */
public interface GoodsService {

    List<Goods> selGoods(Goods goods);

    Goods selGoodsByGoodsId(String goodsId);

    int addGoods(Goods goods);

    int modifyGoods(Goods goods);

    int deleteGoods(String goodsId);
}

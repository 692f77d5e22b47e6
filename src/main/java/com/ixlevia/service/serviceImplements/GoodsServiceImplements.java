/*
 * Spring service for Goods records covering filtered lookup, lookup by id, insert, update and
 * delete. Each method passes its argument directly to the injected GoodsMapper and returns the
 * mapper's result, so all filtering and persistence rules live in the mapper.
 */
package com.ixlevia.service.serviceImplements;

import com.ixlevia.entity.table.Goods;
import com.ixlevia.mapper.GoodsMapper;
import com.ixlevia.service.GoodsService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GoodsServiceImplements implements GoodsService {


    private final GoodsMapper goodsMapper;

    @Autowired
    public GoodsServiceImplements(GoodsMapper goodsMapper){
        this.goodsMapper = goodsMapper;
    }

    /**
     * The Goods argument acts as a filter object; which of its fields narrow the result is set by
     * the mapper's query.
     */
    @Override
    public List<Goods> selGoods(Goods goods) {
        return goodsMapper.selGoods(goods);
    }

    @Override
    public Goods selGoodsByGoodsId(String goodsId) {
        return goodsMapper.selGoodsByGoodsId(goodsId);
    }

    @Override
    public int addGoods(Goods addGoods) {
        return goodsMapper.addGoods(addGoods);
    }

    @Override
    public int modifyGoods(Goods modifyGoods) {
        return goodsMapper.modifyGoods(modifyGoods);
    }

    /**
     * The int from the mapper comes back unchanged; no existence check is made first.
     */
    @Override
    public int deleteGoods(String goodsId) {
        return goodsMapper.deleteGoods(goodsId);
    }
}

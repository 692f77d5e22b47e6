/*
 * MyBatis mapper for inbound order rows, where each method is bound by name to a mapped statement.
 * The int-returning writes report how many rows the statement affected.
 */
package com.ixlevia.mapper;

import com.ixlevia.entity.table.AppOrderIn;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @FileName AppOrderInMapper.java
 */
@Mapper
public interface AppOrderInMapper {
    List<AppOrderIn> select(AppOrderIn appOrderIn);

    int insert(AppOrderIn appOrderIn);

    /**
     * Inserts a whole list in one call and returns the total affected row count.
     */
    int insertList(List<AppOrderIn> appOrderIns);

    int update(AppOrderIn appOrderIn);

    int delete(String id);

    List<AppOrderIn> selectWithParams(@Param("searchStr") String searchStr, @Param("orderStatus") List<Integer> orderStatus);

    int updateStatusWithVehicleNo(@Param("vehicleNo") String vehicleNo, @Param("orderStatus")Integer orderStatus);

    List<AppOrderIn> selectWithVehicle(@Param("vehicleNo") String vehicleNo);

    List<AppOrderIn> selectWithGoodsId(@Param("goodsId")String goodsId);

    List<AppOrderIn> selectWithRowId(@Param("rowId") String rowId);

    /**
     * Keys of the map become the statement's parameter names, so callers must use the keys the
     * statement expects.
     */
    List<AppOrderIn> selectWithBatchNo(Map<String, Object> param);

    int deleteByCheckNoGood(String checkNo);
}

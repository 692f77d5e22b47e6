/*
 * MyBatis mapper for stock rows, the broadest in the set. Beyond example-based queries and
 * inserts, it rebinds stock between locations and changes status, available quantity and
 * production date per stock id or per location. It also supplies expired, near-expiry and idle
 * stock reports.
 */
package com.ixlevia.mapper;

import com.ixlevia.entity.table.Stock;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @FileName StockMapper.java
 */
@Mapper
public interface StockMapper {
    List<Stock> selStocks(Stock stock);

    //按条件查询库存
    List<Stock> selStocksFront(@Param("query") String query);

    int addStock(Stock stock);

    int modifyStock(Stock stock);

    //按箱号分组
    List<Stock> groupByVehicleNo(@Param("locationId") String locationId);

    //按批次分组
    List<Stock> groupByBatchNo(@Param("locationId")String locationId);

    int updateLocation(@Param("oldLocationId") String oldLocationId, @Param("newLocationId") String newLocationId);

    //更新箱号、批次状态
    int updateLocationAndStatus(@Param("oldLocationId") String oldLocationId, @Param("newLocationId") String newLocationId,@Param("status") Integer status);

    int deleteStock(String stockId);

    //清空库存表中的货位信息
    int deleteStockWithLocationId(@Param("locationId") String locationId);

    //更新库存状态
    int updateStockStatusWithLocationId(@Param("locationId")String locationId,@Param("status") Integer status);

    //更新库存可用数量
    int updateStockAvailableNumWithStockId(@Param("stockId") String stockId,@Param("availableNum") Integer availableNum);

    //更新库存生产日期
    int updateStockProductionDateWithStockId(@Param("stockId")String stockId,@Param("productionDate") Date productionDate);

    // 根据批次号更新库存位置
    int updateLocationIdWithBatchNo(@Param("batchNo")String batchNo,@Param("locationId") String locationId);

    // 根据物品编码查找库存记录
    List<Stock> selStocksByGoodsId(Stock stock);

    List<Stock> selStocksByLocationId(@Param("locationId")String locationId);

    //根据物料表获取超过保质期的库存
    List<Stock> selStockOutOfDate();

    //根据物料表和保质期预警阈值获取临近过期的库存
    List<Stock> selStockNearDeadLine(int standardDays);

    //获取长时间未动的库存
    List<Stock> selStockLongTimeNoUse(int standardDays);

    //将所填库存置为0
    int resetStock(Stock stock);
}

/*
 * Service contract for stock that exposes part of the stock mapper. It offers listing and text
 * search, single-row writes, a reset, and the expired, near-expiry and idle reports. The reports
 * take their day threshold as a primitive int.
 */
package com.ixlevia.service;

import com.ixlevia.entity.table.Stock;

import java.util.List;

/**
 * @FileName StockService.java
 */
public interface StockService {

    List<Stock> selStocks(Stock stock);

    List<Stock> selStocksFront(String query);

    int addStock(Stock stock);

    int modifyStock(Stock stock);

    int deleteStock(String stockId);

    // 根据物品编码查找库存记录
    List<Stock> selStocksByGoodsId(Stock stock);

    List<Stock> selStockOutOfDate();

    List<Stock> selStockNearDeadLine(int standardDays);

    List<Stock> selStockLongTimeNoUse(int standardDays);

    int resetStock(Stock stock);
}

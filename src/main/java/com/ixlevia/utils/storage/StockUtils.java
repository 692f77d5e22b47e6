/*
 * Sums the available quantities of stock rows. A null list gives null, and an empty list gives 0.
 */
package com.ixlevia.utils.storage;

import com.ixlevia.entity.table.Stock;

import java.util.List;

public class StockUtils {

    /**
     * 获取库存可用数量
     * @param stocks 库存队列
     * @return 可用总数量
     */
    public static Integer sumStockAvailableNum(List<Stock> stocks) {
        if (stocks == null) {
            return null;
        }
        Integer sum = 0;
        for (Stock stock : stocks) {
            // Unboxing throws if any row's available number is null.
            sum += stock.getAvailableNum();
        }
        return sum;
    }
}

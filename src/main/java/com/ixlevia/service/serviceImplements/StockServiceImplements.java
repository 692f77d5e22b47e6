/*
 * Wraps the stock mapper thinly: each method forwards its argument and returns the mapper's result
 * unchanged. Together they cover filtered and free-text searches, add, modify, delete and reset,
 * plus reports of expired, near-deadline and long-unused stock. The constructor sits at the end of
 * the class but receives the mapper by injection like the other services.
 */
package com.ixlevia.service.serviceImplements;

import com.ixlevia.entity.table.Stock;
import com.ixlevia.mapper.StockMapper;
import com.ixlevia.service.StockService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StockServiceImplements implements StockService {
    private final StockMapper stockMapper;

    @Override
    public List<Stock> selStocks(Stock stock) {
        return stockMapper.selStocks(stock);
    }

    @Override
    public List<Stock> selStocksFront(String query) {
        return stockMapper.selStocksFront(query);
    }

    @Override
    public int addStock(Stock stock) {
        return stockMapper.addStock(stock);
    }

    @Override
    public int modifyStock(Stock stock) {
        return stockMapper.modifyStock(stock);
    }

    @Override
    public int deleteStock(String stockId) {
        return stockMapper.deleteStock(stockId);
    }

    @Override
    public List<Stock> selStocksByGoodsId(Stock stock) {
        return stockMapper.selStocksByGoodsId(stock);
    }

    @Override
    public List<Stock> selStockOutOfDate() {
        return stockMapper.selStockOutOfDate();
    }

    /**
     * The interval goes to the mapper as is, and the mapper's query sets its unit and any limits.
     * The same holds for the long-unused report below.
     */
    @Override
    public List<Stock> selStockNearDeadLine(int nearInterval) {
        return stockMapper.selStockNearDeadLine(nearInterval);
    }

    @Override
    public List<Stock> selStockLongTimeNoUse(int nearInterval) {
        return stockMapper.selStockLongTimeNoUse(nearInterval);
    }

    @Override
    public int resetStock(Stock stock){
        return stockMapper.resetStock(stock);
    }
    @Autowired
    public StockServiceImplements(StockMapper stockMapper) {
        this.stockMapper = stockMapper;
    }
}

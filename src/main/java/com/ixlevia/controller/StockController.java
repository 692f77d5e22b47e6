/*
 * Handles stock queries and edits under /wms/stock. The two table queries share one pattern: check
 * the page block, choose an ORDER BY from a fixed column whitelist or a default, arm PageHelper,
 * run the service query and return rows plus total from PageInfo as a JSON string. updateStockInfo
 * and addNewStock run in a transaction and catch any exception. On an exception they mark the
 * transaction rollback-only and answer with an ERROR ResponseEntity carrying the message;
 * otherwise they answer with an OK one.
 */
package com.ixlevia.controller;

import com.alibaba.fastjson2.JSON;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.ixlevia.constants.enums.ResponseCode;
import com.ixlevia.entity.app.ResponseEntity;
import com.ixlevia.entity.page.PageDomain;
import com.ixlevia.entity.page.TableRequest;
import com.ixlevia.entity.page.TableResponse;
import com.ixlevia.entity.table.Stock;
import com.ixlevia.service.StockService;
import com.ixlevia.utils.HttpUtils;
import com.ixlevia.utils.StringUtils;
import com.ixlevia.utils.WmsUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@CrossOrigin
@RequestMapping("/wms/stock")
public class StockController extends BaseController{

    private final StockService stockService;

    private final HttpServletRequest servletRequest;

    /**
     * 查询实时库存
     * @param tableRequest 通用表格请求格式
     * @return 通用表格反馈格式
     */
    @PostMapping("/getAllStocks")
    @ResponseBody
    public String getAllStocks(@RequestBody TableRequest<String, String> tableRequest) {
        logger.info("请求的ip地址：{}", HttpUtils.getIpAddr(servletRequest));
        logger.info("接收到查询库存请求：{}", JSON.toJSONString(tableRequest));

        TableResponse tblResp = new TableResponse();
        if (tableRequest != null && tableRequest.getPage() != null) {
            PageDomain pageRequest = tableRequest.getPage();
            String orderByStr;
            // Whitelist of sortable column names; the client's order clause reaches the query only
            // when its column matches one of these seven.
            String[] orderByArr = new String[]{"location_id", "vehicle_id", "goods_id", "batch_no", "remain_num", "expiration_date", "create_time"};


            // The column is converted with StringUtils.toUnderScoreCase before the whitelist
            // check, but the string actually used is the page's getOrderBy(); an empty or unlisted
            // column, e.g. none sent at all, falls back to "expiration_date desc".
            if (StringUtils.isNotEmpty(pageRequest.getOrderByColumn()) && Arrays.asList(orderByArr).contains(StringUtils.toUnderScoreCase(pageRequest.getOrderByColumn())))
                orderByStr = pageRequest.getOrderBy();
            else
                orderByStr = "expiration_date desc";
            // Paging applies only to the next query on this thread, so nothing may run between
            // startPage and selStocksFront.
            PageHelper.startPage(pageRequest.getPageNum(), pageRequest.getPageSize(), orderByStr);
            List<Stock> stocks = stockService.selStocksFront(tableRequest.getParam());
            PageInfo<Stock> stockPageInfo = new PageInfo<>(stocks);
            tblResp.setCode(ResponseCode.OK.getCode());
            tblResp.setMessage("查询库存成功！");
            tblResp.setRows(stockPageInfo.getList());
            tblResp.setTotal(stockPageInfo.getTotal());
            logger.info("查询库存成功，总数：{}，当前页：{}，当前页数量：{}", stockPageInfo.getTotal(), stockPageInfo.getPageNum(),
                    stockPageInfo.getPageSize());
            return JSON.toJSONString(tblResp);
        } else {
            tblResp.setCode(ResponseCode.ERROR.getCode());
            tblResp.setMessage("请求数据为空，无法处理！");
            logger.error("请求数据为空，无法处理！");
        }
        return JSON.toJSONString(tblResp);
    }

    /**
     * 根据物料编号查询实时库存
     * @param tableRequest 通用表格请求格式
     * @return 通用表格反馈格式
     */
    @PostMapping("/getAllStocksByGoodsId")
    @ResponseBody
    public String getAllStocksByGoodsId(@RequestBody TableRequest<String, String> tableRequest) {
        logger.info("请求的ip地址：{}", HttpUtils.getIpAddr(servletRequest));
        logger.info("接收到查询库存请求：{}", JSON.toJSONString(tableRequest));

        TableResponse tblResp = new TableResponse();
        if (tableRequest != null && tableRequest.getPage() != null) {
            PageDomain pageRequest = tableRequest.getPage();
            String orderByStr;
            String[] orderByArr = new String[]{"location_id", "vehicle_id", "goods_id", "batch_no", "remain_num", "expiration_date", "create_time"};

            // Same whitelist check as getAllStocks, but when no listed column is given the
            // fallback order is "goods_id desc".
            if (StringUtils.isNotEmpty(pageRequest.getOrderByColumn()) && Arrays.asList(orderByArr).contains(StringUtils.toUnderScoreCase(pageRequest.getOrderByColumn())))
                orderByStr = pageRequest.getOrderBy();
            else
                orderByStr = "goods_id desc";
            Stock stockQuery = new Stock();
            stockQuery.setGoodsId(tableRequest.getParam());

            // Kept directly before selStocksByGoodsId so PageHelper's per-thread page setting
            // lands on that query and not an earlier one.
            PageHelper.startPage(pageRequest.getPageNum(), pageRequest.getPageSize(), orderByStr);
            List<Stock> stocks = stockService.selStocksByGoodsId(stockQuery);
            PageInfo<Stock> stockPageInfo = new PageInfo<>(stocks);
            tblResp.setCode(ResponseCode.OK.getCode());
            tblResp.setMessage("查询库存成功！");
            tblResp.setRows(stockPageInfo.getList());
            tblResp.setTotal(stockPageInfo.getTotal());
            logger.info("查询库存成功，总数：{}，当前页：{}，当前页数量：{}", stockPageInfo.getTotal(), stockPageInfo.getPageNum(),
                    stockPageInfo.getPageSize());
            return JSON.toJSONString(tblResp);
        } else {
            tblResp.setCode(ResponseCode.ERROR.getCode());
            tblResp.setMessage("请求数据为空，无法处理！");
            logger.error("请求数据为空，无法处理！");
        }
        return JSON.toJSONString(tblResp);
    }

    @PostMapping("/updateStockInfo")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String updateStockInfo(@RequestBody Stock stock) {
        logger.info("请求的ip地址：{}", HttpUtils.getIpAddr(servletRequest));
        logger.info("接收到更新库存信息请求：{}", JSON.toJSONString(stock));

        ResponseEntity rsp = new ResponseEntity();
        // Inside the try, any non-zero real quantity, negative included, saves the whole Stock
        // through modifyStock, while zero removes the row by its id.
        try {
            // An empty stock id ends the request with ERROR before any service call, so no row is
            // touched and nothing needs rolling back.
            if(StringUtils.isEmpty(stock.getStockId())) {
                logger.error("请求的库存编号为空，不允许修改");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("请求的库存编号为空，不允许修改");
                return JSON.toJSONString(rsp);
            }

            // 当库存数量等于0时，将此库存删除
            if(stock.getRealNum() == 0)
                stockService.deleteStock(stock.getStockId());
            else
                stockService.modifyStock(stock);
        } catch (Exception e) {
            // Catching the exception stops Spring's automatic rollback, so the status is set
            // rollback-only by hand; this covers a failure from either deleteStock or modifyStock.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.info("发生异常：{}", e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }

        rsp.setCode(ResponseCode.OK.getCode());
        rsp.setMessage("更新库存信息成功");
        return JSON.toJSONString(rsp);
    }

    @PostMapping("/addNewStock")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String addNewStock(@RequestBody Stock stock) {
        logger.info("请求的ip地址：{}", HttpUtils.getIpAddr(servletRequest));
        logger.info("接收到人工添加库存：{}", JSON.toJSONString(stock));

        ResponseEntity rsp = new ResponseEntity();
        try {
            // A fresh id with the "ST" prefix from WmsUtils.generateId replaces whatever stockId
            // the client sent, so a supplied id is ignored.
            stock.setStockId(WmsUtils.generateId("ST"));
            stockService.addStock(stock);


        } catch (Exception e) {
            // Same manual rollback as in updateStockInfo, needed because the caught exception from
            // addStock would not otherwise undo the insert.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.info("发生异常：{}", e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }


        rsp.setCode(ResponseCode.OK.getCode());
        rsp.setMessage("添加库存信息成功");
        return JSON.toJSONString(rsp);
    }

    @Autowired
    public StockController(final StockService stockService, final HttpServletRequest servletRequest) {
        this.stockService = stockService;
        this.servletRequest = servletRequest;
    }
}

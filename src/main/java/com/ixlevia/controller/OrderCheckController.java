/*
 * Exposes stock-check (盘点) operations under /wms/api/orderCheck. Each handler passes its body or
 * path variable unchanged to IOrderCheckService and returns the WmsApiResponse it gets back, so
 * all rules and error codes live in the service.
 */
package com.ixlevia.controller;

import com.ixlevia.entity.common.WmsApiResponse;
import com.ixlevia.entity.dto.orderCheck.queryOrderCheckRequest;
import com.ixlevia.entity.table.OrderCheck;
import com.ixlevia.service.IOrderCheckService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 盘点控制器
 */
@RestController
@CrossOrigin
@RequestMapping("/wms/api/orderCheck")
public class OrderCheckController {

    private static final Logger log = LoggerFactory.getLogger(OrderCheckController.class);
    /**
     * The only collaborator, set once by the constructor.
     */
    private final IOrderCheckService orderCheckService;

    /**
     * 查询盘点单
     */
    @PostMapping("/queryOrderCheck")
    public WmsApiResponse<List<OrderCheck>> getOrderCheck(@RequestBody queryOrderCheckRequest request)
    {
        // The JSON body is bound to queryOrderCheckRequest and handed over as is.
        return orderCheckService.queryOrderCheck(request);
    }

    /**
     * 执行盘点单
     */
    @PutMapping("/executeOrderCheck/{recordId}")
    public WmsApiResponse<Object> executeOrderCheck(@PathVariable String recordId)
    {
        // recordId comes from the last path segment and picks the check record to run.
        return orderCheckService.executeOrderCheck(recordId);
    }

    /**
     * 取消盘点
     */
    @DeleteMapping("/deleteCheck/{recordId}")
    public WmsApiResponse<Object> deleteOrderCheck(@PathVariable String recordId)
    {
        // Uses the same recordId path variable as execute, so it targets the same record.
        return orderCheckService.deleteOrderCheck(recordId);
    }

    /**
     * 全部取消盘点
     */
    @DeleteMapping("/deleteCheckAll/{remarkReturn}")
    public WmsApiResponse<Object> deleteOrderCheckAll(@PathVariable String remarkReturn)
    {
        // remarkReturn is the path segment and is passed through without checks.
        return orderCheckService.deleteOrderCheckAll(remarkReturn);
    }

    /**
     * 一键盘点
     */
    @PostMapping("/downInventoryTask")
    public WmsApiResponse<Object> issueOrderCheck()
    {
        // Takes no input, so the service alone decides what to issue.
        return orderCheckService.issueOrderCheck();
    }

    /**
     * Constructor injection of the single service.
     */
    @Autowired
    public OrderCheckController(final IOrderCheckService orderCheckService) {
        this.orderCheckService = orderCheckService;
    }
}

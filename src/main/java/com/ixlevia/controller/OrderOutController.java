/*
 * Exposes outbound-order (出库单) endpoints under /wms/api/orderOut that forward to IOrderOutService.
 * Most handlers return the service's WmsApiResponse unchanged. insertEmpty is the exception: the
 * service returns only a boolean there, and the controller builds the response code and message
 * itself. handOrderOutRequest is shared by creating orders, creating empty locations and marking
 * empty-pallet locations as occupied.
 */
package com.ixlevia.controller;

import com.ixlevia.entity.common.WmsApiResponse;
import com.ixlevia.entity.dto.orderOut.handOrderOutRequest;
import com.ixlevia.entity.dto.orderOut.queryOrderOutRequest;
import com.ixlevia.entity.table.OrderOut;
import com.ixlevia.service.IOrderOutService;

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
 * 出库单控制器
 */
@RestController
@CrossOrigin
@RequestMapping("/wms/api/orderOut")
public class OrderOutController {

    private static final Logger log = LoggerFactory.getLogger(OrderOutController.class);
    /**
     * The single service that every handler calls.
     */
    private final IOrderOutService orderOutService;

    /**
     * 查询出库单
     */
    @PostMapping("/queryOrderOut")
    public WmsApiResponse<List<OrderOut>> queryOrderOut(@RequestBody queryOrderOutRequest request)
    {
        // The filter is bound from the JSON body.
        return orderOutService.queryOrderOut(request);
    }

    /**
     * 执行出库单
     */
    @PutMapping("/executeOrderOut/{rowId}")
    public WmsApiResponse<Object> executeOrderOut(@PathVariable String rowId)
    {
        // rowId from the path picks the order to run.
        return orderOutService.executeOrderOut(rowId);
    }

    /**
     * 删除出库单
     */
    @DeleteMapping("/deleteOrderOut/{rowId}")
    public WmsApiResponse<Object> deleteOrderOut(@PathVariable String rowId)
    {
        return orderOutService.deleteOrderOut(rowId);
    }

    /**
     * 创建出库单
     */
    @PostMapping("/addOrderOut")
    public WmsApiResponse<Object> createOrderOut(@RequestBody handOrderOutRequest request)
    {
        // The handler is named createOrderOut but is mapped to /addOrderOut.
        return orderOutService.createOrderOut(request);
    }

    /**
     * 创建空库位
     */
    @PostMapping("/addOrderByInsertEmpty")
    public WmsApiResponse<Object> insertEmpty(@RequestBody handOrderOutRequest request)  {
        // A true result gives code 0 with "添加成功" and a false one gives code 1 with "添加失败", with no
        // data in either case. An exception from the service is not caught here.
        if (orderOutService.createEmptyLocation(request)){
            return new WmsApiResponse<>(0, "添加成功", null);
        } else {
            return new WmsApiResponse<>(1, "添加失败", null);
        }
    }

    /**
     * 空托盘所在库位置为占用
     */
    @PostMapping("/updateLocation")
    public WmsApiResponse<Object> updateLocation(@RequestBody handOrderOutRequest request)
    {
        // Per the endpoint's doc comment, the location holding the empty pallet is set to
        // occupied. Whatever the service returns is passed back as is.
        return orderOutService.updateLocation(request);
    }

    /**
     * Constructor injection of the single service.
     */
    @Autowired
    public OrderOutController(final IOrderOutService orderOutService) {
        this.orderOutService = orderOutService;
    }
}

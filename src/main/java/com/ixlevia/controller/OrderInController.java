/*
 * Exposes inbound-order (入库单) endpoints under /wms/api/orderIn for querying, adding, deleting,
 * changing quantities and binding or unbinding vehicles. Each handler is one call to
 * IOrderInService, and its WmsApiResponse goes back unchanged. The controller keeps no state
 * besides the injected service, and ordering or validation, such as binding before unbinding, is
 * left to the service.
 */
package com.ixlevia.controller;

import com.ixlevia.entity.common.WmsApiResponse;
import com.ixlevia.entity.dto.orderIn.bindingVehicleRequest;
import com.ixlevia.entity.dto.orderIn.downOrderInRequest;
import com.ixlevia.entity.dto.orderIn.queryOrderInRequest;
import com.ixlevia.entity.dto.orderIn.updateNumRequest;
import com.ixlevia.entity.table.AppOrderIn;
import com.ixlevia.service.IOrderInService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 入库单控制器
 */
@RestController
@CrossOrigin
@RequestMapping("/wms/api/orderIn")
public class OrderInController {

    private static final Logger log = LoggerFactory.getLogger(OrderInController.class);

    /**
     * Set once in the constructor and used by every handler.
     */
    private final IOrderInService iOrderInService;

    /**
     * 查询入库单
     */
    @PostMapping("/queryOrderIn")
    public WmsApiResponse<List<AppOrderIn>> queryOrderIn(@RequestBody queryOrderInRequest request)
    {
        // The filter comes from the JSON body, and the service returns the list wrapped in its
        // response.
        return iOrderInService.queryOrderIn(request);
    }

    /**
     * 添加入库单
     */
    @PostMapping("/addOrderIn")
    public WmsApiResponse<Object> addOrderIn(@RequestBody downOrderInRequest request)
    {
        // The whole downOrderInRequest body is handed to the service to create the order.
        return iOrderInService.addOrderIn(request);
    }

    /**
     * 分配料箱
     */
    @PostMapping("/bindingVehicle")
    public WmsApiResponse<Object> bindingVehicle(@RequestBody bindingVehicleRequest request)
    {
        // The binding request body pairs the order with the vehicle.
        return iOrderInService.bindingVehicle(request);
    }

    /**
     * 修改入库数量
     */
    @PostMapping("/updateForNum")
    public WmsApiResponse<Object> updateForNum(@RequestBody updateNumRequest request)
    {
        // Quantity changes go through a dedicated request type rather than the order entity.
        return iOrderInService.updateForNum(request);
    }

    /**
     * 查询入库单根据料箱号
     */
    @GetMapping("/getOrderInWithVehicleNo")
    public WmsApiResponse<List<AppOrderIn>> getOrderInWithVehicleNo(@RequestParam("vehicleNo") String vehicleNo)
    {
        // vehicleNo is a required query parameter, so Spring rejects a request without it before
        // the service is called.
        return iOrderInService.getOrderInWithVehicleNo(vehicleNo);
    }

    /**
     * 解绑
     */
    @PutMapping("/unBindingVehicle/{rowId}")
    public WmsApiResponse<Object> unBindingVehicle(@PathVariable String rowId)
    {
        // rowId from the path picks the row whose vehicle binding is removed.
        return iOrderInService.unBindingVehicle(rowId);
    }

    /**
     * 删除入库单
     */
    @DeleteMapping("/deleteOrderIn/{rowId}")
    public WmsApiResponse<Object> deleteOrderIn(@PathVariable String rowId)
    {
        // Deletes by the same rowId path variable used for unbinding.
        return iOrderInService.deleteOrderIn(rowId);
    }
    /**
     * Constructor injection of the single service.
     */
    @Autowired
    public OrderInController(final IOrderInService iOrderInService) {
        this.iOrderInService = iOrderInService;
    }
}

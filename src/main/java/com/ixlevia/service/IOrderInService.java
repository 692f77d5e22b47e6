/*
 * Service contract for inbound orders, where each call returns a WmsApiResponse envelope rather
 * than raw rows or row counts. Orders are queried and added from request objects, bound to a
 * vehicle through a request, and fetched or unbound by vehicle number. They are also updated in
 * quantity and deleted by id.
 */
package com.ixlevia.service;

import com.ixlevia.entity.common.WmsApiResponse;
import com.ixlevia.entity.dto.orderIn.bindingVehicleRequest;
import com.ixlevia.entity.dto.orderIn.downOrderInRequest;
import com.ixlevia.entity.dto.orderIn.queryOrderInRequest;
import com.ixlevia.entity.dto.orderIn.updateNumRequest;
import com.ixlevia.entity.table.AppOrderIn;

import java.util.List;

/**
 * @FileName IOrderInService.java
 */
public interface IOrderInService {

    WmsApiResponse<List<AppOrderIn>> queryOrderIn(queryOrderInRequest request);

    WmsApiResponse<Object> addOrderIn(downOrderInRequest request);

    WmsApiResponse<Object> bindingVehicle(bindingVehicleRequest request);

    WmsApiResponse<Object> updateForNum(updateNumRequest request);

    WmsApiResponse<List<AppOrderIn>> getOrderInWithVehicleNo(String vehicleNo);

    WmsApiResponse<Object> unBindingVehicle(String vehicleNo);

    WmsApiResponse<Object> deleteOrderIn(String id);
}

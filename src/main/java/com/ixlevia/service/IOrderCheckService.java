/*
 * Service contract for inspection orders, where every call returns a WmsApiResponse envelope. It
 * offers a query by request, execute and delete by id, a delete-all call that also takes an id,
 * and an issue call with no argument.
 */
package com.ixlevia.service;

import com.ixlevia.entity.common.WmsApiResponse;
import com.ixlevia.entity.dto.orderCheck.queryOrderCheckRequest;
import com.ixlevia.entity.table.OrderCheck;

import java.util.List;

/**
 * @FileName IOrderCheckService.java
 */
public interface IOrderCheckService {

    WmsApiResponse<List<OrderCheck>> queryOrderCheck(queryOrderCheckRequest request);

    WmsApiResponse<Object> executeOrderCheck(String id);

    WmsApiResponse<Object> deleteOrderCheck(String id);

    WmsApiResponse<Object> deleteOrderCheckAll(String id);

    WmsApiResponse<Object> issueOrderCheck();
}

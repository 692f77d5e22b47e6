/*
 * Service contract for outbound orders, whose calls take request objects or an id. Most return a
 * WmsApiResponse envelope. createEmptyLocation instead returns a bare boolean, so its caller gets
 * success or failure but no message text.
 */
package com.ixlevia.service;

import com.ixlevia.entity.common.WmsApiResponse;
import com.ixlevia.entity.dto.orderOut.handOrderOutRequest;
import com.ixlevia.entity.dto.orderOut.queryOrderOutRequest;
import com.ixlevia.entity.table.OrderOut;

import java.util.List;

/**
 * @FileName IOrderOutService.java
 */
public interface IOrderOutService {

    WmsApiResponse<List<OrderOut>> queryOrderOut(queryOrderOutRequest request);

    WmsApiResponse<Object> executeOrderOut(String id);

    WmsApiResponse<Object> deleteOrderOut(String id);

    WmsApiResponse<Object> createOrderOut(handOrderOutRequest request);

    boolean createEmptyLocation(handOrderOutRequest request);

    WmsApiResponse<Object> updateLocation(handOrderOutRequest request);
}

/*
 * Records and moves inbound orders (AppOrderIn rows) through their life cycle, using
 * AppOrderInMapper for all storage. An order is created either in CREATE or directly in BINDING. A
 * barcode scan finds a CREATE order with the same batch and quantity and moves it to BINDING on a
 * vehicle. Unbinding returns an order to CREATE and blanks its vehicle. The class keeps no state
 * of its own besides the injected mapper. Results come back in WmsApiResponse with code 0 for
 * success and 1 or 999 for refusals.
 */
package com.ixlevia.service.serviceImplements;

import com.ixlevia.constants.enums.OrderInStatusEnum;
import com.ixlevia.entity.common.WmsApiResponse;
import com.ixlevia.entity.dto.orderIn.bindingVehicleRequest;
import com.ixlevia.entity.dto.orderIn.downOrderInRequest;
import com.ixlevia.entity.dto.orderIn.queryOrderInRequest;
import com.ixlevia.entity.dto.orderIn.updateNumRequest;
import com.ixlevia.entity.table.AppOrderIn;
import com.ixlevia.mapper.AppOrderInMapper;
import com.ixlevia.service.IOrderInService;
import com.ixlevia.utils.StringUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderInImplement implements IOrderInService {
    private static final Logger log = LoggerFactory.getLogger(OrderInImplement.class);

    /**
     * 入库单查询接口
     *
     * @param request 查询对象
     * @return {code:0,msg:"查询成功",data:[data1,,,]}
     */
    @Override
    public WmsApiResponse<List<AppOrderIn>> queryOrderIn(queryOrderInRequest request) {
        // An absent or empty status list returns an empty success without querying, so callers
        // must name at least one status to get any rows.
        if (request.getOrderStatus() == null || request.getOrderStatus().isEmpty()) {
            return new WmsApiResponse<>(0, "查询成功", new ArrayList<>());
        }
        // Both the search text and the status list go to the mapper as they are; how it matches
        // them is decided in the mapper's query.
        List<AppOrderIn> appOrderIns = appOrderInMapper.selectWithParams(request.getSearchStr(), request.getOrderStatus());
        return new WmsApiResponse<>(0, "查询成功", appOrderIns);
    }

    /**
     * 入库单新增接口
     *
     * @param request 入库单新增对象，只用实体类中的部分属性
     * @return {code:0,msg:"添加成功",data:[data1,,,]}
     */
    @Override
    public WmsApiResponse<Object> addOrderIn(downOrderInRequest request) {
        //空托盘入库
        if (Objects.equals(request.efSelect, "G")) {
            // efSelect "G" stores an order with no goods and no quantity for the vehicle, in
            // CREATE state.
            log.info("托盘{}为空托盘入库", request.vehicleNo);
            AppOrderIn appOrderIn = new AppOrderIn();
            appOrderIn.setRowId(UUID.randomUUID().toString());
            appOrderIn.setGuid(UUID.randomUUID().toString());
            appOrderIn.setInType(1);
            appOrderIn.setBatchNo(null);
            appOrderIn.setVehicleNo(request.vehicleNo);
            appOrderIn.setGoodsId(null);
            appOrderIn.setGoodsNum(null);
            appOrderIn.setWareHouse(request.abcSelect);
            appOrderIn.setOrderStatus(OrderInStatusEnum.CREATE.getCode());
            appOrderIn.setCreateTime(LocalDateTime.now());
            appOrderIn.setCreatePerson("WMS");
            appOrderIn.setUpdateTime(LocalDateTime.now());
            // This exact remark text is how an empty-pallet order is found again below, so both
            // strings must stay identical.
            appOrderIn.setRemark("空托盘入库");
            appOrderInMapper.insert(appOrderIn);
            return new WmsApiResponse<>(0, "添加成功", appOrderIn);
        }
        //原料入库
        //先判断有无空托盘入库任务
        AppOrderIn selectOrderIn = new AppOrderIn();
        // Only the remark and vehicle are filled in the probe, so any existing empty-pallet order
        // on this vehicle blocks adding material to it, whatever that order's status.
        selectOrderIn.setRemark("空托盘入库");
        selectOrderIn.setVehicleNo(request.vehicleNo);
        List<AppOrderIn> selEmpty = appOrderInMapper.select(selectOrderIn);
        if (selEmpty != null && !selEmpty.isEmpty()) {
            return new WmsApiResponse<>(1, "必须先删除空托盘入库任务！", null);
        }

        // The quantity is checked only after the empty-pallet check, so a zero or negative
        // quantity on a vehicle with an empty-pallet order reports the empty-pallet message.
        if (request.goodsNum <= 0) {
            return new WmsApiResponse<>(1, "数量必须大于0", null);
        }
        AppOrderIn appOrderIn = new AppOrderIn();
        appOrderIn.setRowId(UUID.randomUUID().toString());
        appOrderIn.setGuid(UUID.randomUUID().toString());
        appOrderIn.setInType(1);
        appOrderIn.setBatchNo(null);
        appOrderIn.setVehicleNo(request.vehicleNo);
        appOrderIn.setGoodsId(request.goodsId);
        appOrderIn.setGoodsNum(BigDecimal.valueOf(request.goodsNum));
        appOrderIn.setWareHouse(request.abcSelect);

        // "E" leaves the order in CREATE so a later barcode scan can bind it; any other value
        // except "G" (handled above) stores it already bound to request.vehicleNo.
        if (Objects.equals(request.efSelect, "E")) {
            appOrderIn.setOrderStatus(OrderInStatusEnum.CREATE.getCode());
        } else {
            appOrderIn.setOrderStatus(OrderInStatusEnum.BINDING.getCode());
        }
        appOrderIn.setCreateTime(LocalDateTime.now());
        appOrderIn.setCreatePerson("WMS");
        appOrderIn.setUpdateTime(LocalDateTime.now());
        // The remark is an empty string rather than the empty-pallet text, so these rows never
        // match the lookup above.
        appOrderIn.setRemark("");
        appOrderInMapper.insert(appOrderIn);
        return new WmsApiResponse<>(0, "添加成功", appOrderIn);
    }

    /**
     * 修改入库单件数接口
     *
     * @param request rowId Wms分配入库单编码，realNum 实存件数
     * @return {code:0,msg:"修改成功"}
     */
    @Override
    public WmsApiResponse<Object> updateForNum(updateNumRequest request) {
        // The same object is the lookup key and then the update: after goodsNum is set it carries
        // rowId plus the new quantity.
        AppOrderIn appOrderIn = new AppOrderIn();
        appOrderIn.setRowId(request.getRowId());
        List<AppOrderIn> appOrderIns = appOrderInMapper.select(appOrderIn);
        // Only the first matched row is inspected below; a missing rowId gives code 999.
        if (appOrderIns.isEmpty()) {
            return new WmsApiResponse<>(999, "入库单不存在，修改失败", null);
        }
        // A null or empty goodsId marks an empty-pallet order, as created by the "G" branch of
        // addOrderIn, and its quantity may not be changed.
        if (appOrderIns.get(0).getGoodsId() == null || appOrderIns.get(0).getGoodsId().isEmpty()) {
            return new WmsApiResponse<>(999, "空托盘不允许修改物料数量，修改失败", null);
        } else {
            appOrderIn.setGoodsNum(request.getRealNum());
            // A count of 0 updated rows is reported as failure.
            int i = appOrderInMapper.update(appOrderIn);
            if (i > 0) {
                return new WmsApiResponse<>(0, "修改成功", null);
            } else {
                return new WmsApiResponse<>(999, "修改失败", null);
            }
        }
    }

    /**
     * 扫码绑定接口
     *
     * @param request 载具号与条码
     * @return {code:0,msg:"绑定成功"}
     */
    //  注意 扫描条码分22位和20位两种简单码
    @Override
    public WmsApiResponse<Object> bindingVehicle(bindingVehicleRequest request) {
        String vehicleNo = request.getVehicleNo();
        String code = request.getCode(); // 条码扫描，长度超过18位
        if (StringUtils.isEmpty(vehicleNo) || StringUtils.isEmpty(code)) {
            return new WmsApiResponse<>(999, "载具号或者条码为空", null);
        }

        // For a 22-character code, characters 10–15 are parsed as a yyMMdd date, characters 0–15
        // form the batch number, and characters 18–21 hold the quantity. Characters 16–17 are not
        // read. For example, a code ending in "0120" gives quantity 120.
        if (code.length() == 22) {
            String productionDate = code.substring(10, 16); // 生产日期
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd"); // 创建格式化器
            try {
                dateFormat.parse(productionDate); // 解析日期字符串
            } catch (ParseException e) {
                // A date that cannot be parsed is not turned into a response: it escapes as an
                // unchecked exception.
                throw new RuntimeException(e);
            }
            String batchNo = code.substring(0, 16);
            String goodsNumStr = code.substring(18, 22);
            // The quantity must be all digits. "[0-9]+" forbids signs and spaces, so new
            // BigDecimal below cannot fail on it.
            if (!goodsNumStr.matches("[0-9]+")) {
                return new WmsApiResponse<>(999, "数量错误", null);
            }
            BigDecimal goodsNum = new BigDecimal(goodsNumStr);
            // Only orders still in CREATE can match, so a barcode already bound to a vehicle is
            // reported as not found.
            List<AppOrderIn> selectRows = appOrderInMapper.select(new AppOrderIn(batchNo, goodsNum, OrderInStatusEnum.CREATE.getCode()));
            if (selectRows != null && !selectRows.isEmpty()) {
                // When several CREATE orders share the batch and quantity, the first returned one
                // is bound.
                AppOrderIn orderIn = selectRows.get(0);
                // A fresh object holding only rowId, vehicle, status and time is used as the
                // update, so the other fields of the found order are not written.
                AppOrderIn bindingOrderIn = new AppOrderIn();
                bindingOrderIn.setRowId(orderIn.getRowId());
                bindingOrderIn.setVehicleNo(vehicleNo);
                bindingOrderIn.setOrderStatus(OrderInStatusEnum.BINDING.getCode());
                bindingOrderIn.setUpdateTime(LocalDateTime.now());
                int update = appOrderInMapper.update(bindingOrderIn);
                if (update > 0) {
                    return new WmsApiResponse<>(0, "绑定成功", null);
                } else {
                    return new WmsApiResponse<>(999, "绑定失败，未知异常，请重试", null);
                }
            } else {
                return new WmsApiResponse<>(999, String.format("条码找不到入库单，无法绑定，条码：%s, 批次: %s, 数量: %s", code, batchNo,
                    goodsNum), null);
            }
        } else if (code.length() == 20) {
            // For 20-character codes the same steps apply, shifted by two: date at 8–13, batch at
            // 0–13, quantity at 16–19, with characters 14–15 skipped.
            String productionDate = code.substring(8, 14); // 生产日期
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd"); // 创建格式化器
            try {
                dateFormat.parse(productionDate); // 解析日期字符串
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            String batchNo = code.substring(0, 14);
            String goodsNumStr = code.substring(16, 20);
            if (!goodsNumStr.matches("[0-9]+")) {
                return new WmsApiResponse<>(999, "数量错误", null);
            }
            BigDecimal goodsNum = new BigDecimal(goodsNumStr);

            List<AppOrderIn> selectRows = appOrderInMapper.select(new AppOrderIn(batchNo, goodsNum, OrderInStatusEnum.CREATE.getCode()));
            if (selectRows != null && !selectRows.isEmpty()) {
                AppOrderIn orderIn = selectRows.get(0);
                AppOrderIn bindingOrderIn = new AppOrderIn();
                bindingOrderIn.setRowId(orderIn.getRowId());
                bindingOrderIn.setVehicleNo(vehicleNo);
                bindingOrderIn.setOrderStatus(OrderInStatusEnum.BINDING.getCode());
                bindingOrderIn.setUpdateTime(LocalDateTime.now());

                int update = appOrderInMapper.update(bindingOrderIn);
                if (update > 0) {
                    return new WmsApiResponse<>(0, "绑定成功", null);
                } else {
                    return new WmsApiResponse<>(999, "绑定失败，未知异常，请重试", null);
                }
            } else {
                return new WmsApiResponse<>(999, String.format("条码找不到入库单，无法绑定，条码：%s, 批次: %s, 数量: %s", code, batchNo,
                    goodsNum), null);
            }
        } else {
            // Any length other than 20 or 22, such as 21, is refused with code 999.
            return new WmsApiResponse<>(999, "条码长度错误", null);
        }
    }

    /**
     * 根据载具号查询绑定的入库单
     *
     * @param vehicleNo 载具号
     * @return 该载具已绑定的入库单列表
     */
    @Override
    public WmsApiResponse<List<AppOrderIn>> getOrderInWithVehicleNo(String vehicleNo) {
        if (vehicleNo == null || vehicleNo.isEmpty()) {
            return new WmsApiResponse<>(999, "载具号不能为空", null);
        }
        AppOrderIn appOrderInQuery = new AppOrderIn();
        appOrderInQuery.setVehicleNo(vehicleNo);
        // Only BINDING orders are listed, so orders the vehicle held before unbinding, or
        // empty-pallet orders in CREATE, do not appear.
        appOrderInQuery.setOrderStatus(OrderInStatusEnum.BINDING.getCode());
        List<AppOrderIn> appOrderIns = appOrderInMapper.select(appOrderInQuery);
        // A null list is reported as failure; an empty list is still a success with no rows.
        if (appOrderIns == null) {
            return new WmsApiResponse<>(999, "查询失败，请重试", new ArrayList<>());
        } else {
            return new WmsApiResponse<>(0, "查询成功", appOrderIns);
        }
    }

    /**
     * 解绑接口
     *
     * @param rowId 入库单行号
     * @return {code:0,msg:"解绑成功"}
     */
    @Override
    public WmsApiResponse<Object> unBindingVehicle(String rowId) {
        if (rowId == null || rowId.isEmpty()) {
            return new WmsApiResponse<>(999, "入库单行号不能为空", null);
        }
        AppOrderIn unBindingVehicle = new AppOrderIn();
        unBindingVehicle.setRowId(rowId);
        // Unbinding returns the order to CREATE, which is the state bindingVehicle searches, so
        // the same barcode can be scanned again.
        unBindingVehicle.setOrderStatus(OrderInStatusEnum.CREATE.getCode());
        // The vehicle is set to an empty string, not null.
        unBindingVehicle.setVehicleNo("");
        unBindingVehicle.setUpdateTime(LocalDateTime.now());
        // The order's current status is not checked, so unbinding a CREATE order also reports
        // success if the row exists.
        int updateResult = appOrderInMapper.update(unBindingVehicle);
        if (updateResult > 0) {
            return new WmsApiResponse<>(0, "解绑成功", null);
        } else {
            return new WmsApiResponse<>(999, "解绑失败，请重试", null);
        }
    }

    /**
     * 删除入库单
     *
     * @param rowId 入库单行号
     * @return 返回true或false
     */
    @Override
    public WmsApiResponse<Object> deleteOrderIn(String rowId) {
        try {
            if (rowId != null) {
                // A positive count means at least one row with this rowId was removed. 0 means
                // none existed, and the data is then false instead of true.
                int deletedResult = appOrderInMapper.delete(rowId);
                if (deletedResult > 0) {
                    return new WmsApiResponse<>(0, "删除成功", true);
                } else {
                    return new WmsApiResponse<>(1, "订单不存在", false);
                }
            } else {
                // Only a null rowId takes this branch; an empty string is passed on to delete.
                return new WmsApiResponse<>(1, "执行失败，参数错误", null);
            }
        } catch (Exception e) {
            // Any exception from the mapper is caught and turned into a failure with data false,
            // and the exception itself is not logged.
            return new WmsApiResponse<>(1, "删除失败", false);
        }
    }

    /**
     * The mapper arrives through the constructor, so it can be final and is set before any method
     * runs.
     */
    @Autowired
    public OrderInImplement(final AppOrderInMapper appOrderInMapper) {
        this.appOrderInMapper = appOrderInMapper;
    }

    private final AppOrderInMapper appOrderInMapper;
}

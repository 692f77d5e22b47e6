/*
 * Receives three kinds of MES push: an inbound receipt stored as one AppOrderIn row, an outbound
 * notice stored as one OrderOut row per line, and a check notice stored as one OrderCheck row.
 * Each method first refuses a guid already on record, then inserts, and answers with
 * MesApiLocalResponse code 1 for success or 0 for failure. Every exception is caught and turned
 * into a code 0 message, so callers never receive a thrown error. Inbound rows start in CREATE
 * status; createInstoreTask later finds them by vehicle number and moves them to IN.
 */
package com.ixlevia.service.serviceImplements.parent;

import com.ixlevia.constants.enums.OrderCheckStatusEnum;
import com.ixlevia.constants.enums.OrderInStatusEnum;
import com.ixlevia.constants.enums.OrderOutStatusEnum;
import com.ixlevia.entity.app.mes.CheckNoticeRequest;
import com.ixlevia.entity.app.mes.MesApiLocalResponse;
import com.ixlevia.entity.app.mes.OutNoticeRequest;
import com.ixlevia.entity.app.mes.OutNoticeRequestRow;
import com.ixlevia.entity.app.mes.ReceiptInRequest;
import com.ixlevia.entity.table.AppOrderIn;
import com.ixlevia.entity.table.OrderCheck;
import com.ixlevia.entity.table.OrderOut;
import com.ixlevia.mapper.AppOrderInMapper;
import com.ixlevia.mapper.OrderCheckMapper;
import com.ixlevia.mapper.OrderOutMapper;
import com.ixlevia.mapper.StockMapper;
import com.ixlevia.mapper.TaskMapper;
import com.ixlevia.service.MesService;
import com.ixlevia.utils.StringUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * MesServiceImplement MES接口服务实现类
 *
 */
@Service
public class MesServiceImplement implements MesService{
    private final AppOrderInMapper appOrderInMapper;
    private final OrderOutMapper orderOutMapper;
    private final OrderCheckMapper orderCheckMapper;
    private final StockMapper stockMapper;
    private final TaskMapper taskMapper;

    /**
     * 入库单
     * @param request 推单请求 ReceiptInRequest
     * @return MesApiLocalResponse
     */
    @Override
    public MesApiLocalResponse receiptIn(ReceiptInRequest request){
        // The catch below turns any exception from the lookup, conversion or insert into code 0.
        try{
            // 查询数据库是否存在
            List<AppOrderIn> checkIsExistListResult = this.appOrderInMapper.select(new AppOrderIn(request.getGuid()));
            // A null result is treated as a failed check rather than as no match.
            if(checkIsExistListResult == null){
                return new MesApiLocalResponse(0, String.format("记录号校验失败，请重试，记录号：%s", request.getGuid()));
            }else if(!checkIsExistListResult.isEmpty()){
                return new MesApiLocalResponse(0, String.format("该条记录已经存在，记录号：%s", request.getGuid()));
            }
            AppOrderIn orderIn = new AppOrderIn();
            // The row id is a fresh random UUID; the MES guid is kept separately and is what the
            // duplicate check above uses.
            orderIn.setRowId(UUID.randomUUID().toString());
            orderIn.setGuid(request.getGuid());
            orderIn.setInType(request.getType());
            orderIn.setBatchNo(request.getLosnr());
            // The vehicle number is the key createInstoreTask matches against the pallet number
            // when the pallet arrives.
            orderIn.setVehicleNo(request.getVehicleNo());
            orderIn.setGoodsId(request.getItemCode());
            // The lot quantity is converted to BigDecimal; a value that cannot be converted throws
            // and ends in the catch.
            orderIn.setGoodsNum(new BigDecimal(request.getLotQty()));
            orderIn.setWareHouse(request.getWarehouse());
            // New rows start as CREATE; createInstoreTask only picks rows whose status is not IN.
            orderIn.setOrderStatus(OrderInStatusEnum.CREATE.getCode());
            orderIn.setCreateTime(LocalDateTime.now());
            orderIn.setCreatePerson("MES_API");
            orderIn.setUpdateTime(LocalDateTime.now());
            int addResult = this.appOrderInMapper.insert(orderIn);
            // Exactly one inserted row counts as success.
            if(addResult == 1){
                return new MesApiLocalResponse(1, "入库单添加成功");
            }else{
                return new MesApiLocalResponse(0, "入库单添加失败");
            }
        }catch (Exception e){
            return new MesApiLocalResponse(0, "入库单添加异常");
        }
    }

    /**
     * 出库通知
     * @param request 推单请求 OutNoticeRequest
     * @return MesApiLocalResponse
     */
    @Override
    public MesApiLocalResponse outNotice(OutNoticeRequest request){
        try {
            // 检查是否已经存在数据库中
            OrderOut checkIsExist = new OrderOut();
            checkIsExist.setRecordId(request.getGuid());
            // Records are matched on the guid stored as recordId; a null list would throw in
            // isEmpty and be answered by the catch as a failure.
            List<OrderOut> checkIsExistListResult = this.orderOutMapper.query(checkIsExist);
            if(!checkIsExistListResult.isEmpty()){
                return new MesApiLocalResponse(0, String.format("该条记录已经存在，记录号：%s", request.getGuid()));
            }
            // 添加至数据库
            List<OrderOut> orderOutList = new ArrayList<>();
            // Each request line becomes its own OrderOut row, sharing the header fields: guid,
            // transfer number, both warehouses, type and delivery date.
            for (OutNoticeRequestRow row : request.getRow()) {
                OrderOut orderOut = new OrderOut();
                orderOut.setRowId(UUID.randomUUID().toString());
                orderOut.setRecordId(request.getGuid());
                orderOut.setOrderId(request.getTransferNo());
                orderOut.setWarehouseOrigin(request.getFWarehouse());
                orderOut.setWarehouseDestination(request.getTWarehouse());
                orderOut.setOrderType(request.getType());
                orderOut.setDeliveryTime(StringUtils.toDate(request.getRDate()));
                // The line number must parse as an integer; otherwise NumberFormatException is
                // caught below as a failure.
                orderOut.setRowNo(Integer.parseInt(row.getTransferLine()));
                orderOut.setGoodsId(row.getItemCode());
                orderOut.setGoodsNum(row.getQty());
                orderOut.setUnit(row.getUnit());
                orderOut.setStatus(OrderOutStatusEnum.CREATED.getCode());
                orderOut.setCreateTime(new Timestamp(System.currentTimeMillis()));
                orderOutList.add(orderOut);
            }
            // A request with no lines inserts nothing and is answered with code 0.
            if (orderOutList.isEmpty())
                return new MesApiLocalResponse(0, "没有数据");
            int addOrderResult = this.orderOutMapper.insertList(orderOutList);
            // Success needs the batch insert count to equal the line count: three lines with three
            // inserted rows succeed, while two out of three is reported as failure.
            if(addOrderResult == orderOutList.size()){
                return new MesApiLocalResponse(1, "添加出库单成功");
            }
            return new MesApiLocalResponse(0, "添加失败，请稍后再试");
        }catch (Exception e){
            // 返回添加失败
            return new MesApiLocalResponse(0, "添加失败，请稍后再试");
        }
    }

    @Override
    public MesApiLocalResponse checkNotice(CheckNoticeRequest request){
        try {
            // Duplicates are found by the guid stored as recordId, as in outNotice.
            OrderCheck checkIsExist = new OrderCheck();
            checkIsExist.setRecordId(request.getGuid());
            List<OrderCheck> checkIsExistListResult = this.orderCheckMapper.query(checkIsExist);
            if(!checkIsExistListResult.isEmpty()){
                return new MesApiLocalResponse(0, String.format("该条记录已经存在，记录号：%s", request.getGuid()));
            }
            OrderCheck orderCheck = new OrderCheck();
            orderCheck.setRecordId(request.getGuid());
            orderCheck.setCheckId(request.getInventoryNo());
            orderCheck.setWarehouse(request.getIWarehouse());
            // Only the guid, inventory number and warehouse are stored, with CREATED status and
            // the current time.
            orderCheck.setStatus(OrderCheckStatusEnum.CREATED.getCode());
            orderCheck.setCreateTime(new Date());
            int insertOrderCheckResult = this.orderCheckMapper.insert(orderCheck);
            // Any positive insert count is accepted here, unlike the exact count of one that
            // receiptIn requires.
            if(insertOrderCheckResult > 0)
                return new MesApiLocalResponse(1, "添加成功");
            return new MesApiLocalResponse(0, "添加失败，请稍后再试");
        }catch (Exception e) {
            return new MesApiLocalResponse(0, "添加异常，请稍后再试");
        }
    }

    /**
     * Spring supplies all five mappers through this constructor.
     */
    @Autowired
    public MesServiceImplement(final AppOrderInMapper appOrderInMapper, final OrderOutMapper orderOutMapper,
                               final OrderCheckMapper orderCheckMapper, final StockMapper stockMapper,
                               final TaskMapper taskMapper){
        this.appOrderInMapper = appOrderInMapper;
        this.orderOutMapper = orderOutMapper;
        this.orderCheckMapper = orderCheckMapper;
        this.stockMapper = stockMapper;
        this.taskMapper = taskMapper;
    }
}

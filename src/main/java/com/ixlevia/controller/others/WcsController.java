/*
 * Handles two calls from the warehouse control system: an inbound request when a scanned pallet
 * reaches a conveyor point, and feedback on the progress of a task. requestIn reads the barcode
 * and finds the matching inbound order. It then picks an empty location in area 1 through
 * locationUtils.checkCanUse and claims it with a conditional update. Next it moves the stock rows
 * for that barcode to the location, marks the order IN and inserts a NEW inbound task, all in one
 * REPEATABLE_READ transaction. receiveTaskResult looks up the task by id and passes it to
 * TaskOperation to complete or cancel it.
 */
package com.ixlevia.controller.others;

import com.ixlevia.bussiness.TaskOperation;
import com.ixlevia.constants.enums.LocationStatus;
import com.ixlevia.constants.enums.OrderInStatusEnum;
import com.ixlevia.constants.enums.ResponseCode;
import com.ixlevia.constants.enums.TaskType;
import com.ixlevia.constants.enums.WmsTaskStatus;
import com.ixlevia.entity.app.ResponseEntity;
import com.ixlevia.entity.app.wcs.RequireInRequest;
import com.ixlevia.entity.app.wcs.WmsReceiveTaskResultEntity;
import com.ixlevia.entity.table.AppOrderIn;
import com.ixlevia.entity.table.Location;
import com.ixlevia.entity.table.Task;
import com.ixlevia.mapper.AppOrderInMapper;
import com.ixlevia.mapper.LocationMapper;
import com.ixlevia.mapper.StockMapper;
import com.ixlevia.mapper.TaskMapper;
import com.ixlevia.service.StockService;
import com.ixlevia.service.TaskService;
import com.ixlevia.utils.HttpUtils;
import com.ixlevia.utils.storage.LocationUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * WCS接口对接
 */
@RestController
@CrossOrigin
@RequestMapping("/api/wcs")
public class WcsController {

    private static final Logger log = LoggerFactory.getLogger(WcsController.class);


    /**
     * All nine dependencies are set once by the constructor and shared by both endpoints; the
     * mappers write tables directly, while task lookup goes through taskService.
     */
    private final TaskOperation taskOperation;
    private final StockMapper stockMapper;
    private final LocationMapper locationMapper;
    private final TaskMapper taskMapper;
    private final StockService stockService;
    private final LocationUtils locationUtils;
    /**
     * Spring injects a request-scoped proxy here, so the singleton controller still sees the
     * current call; it is read only to log the caller's IP address in receiveTaskResult.
     */
    private final HttpServletRequest servletRequest;
    private final TaskService taskService;
    private final AppOrderInMapper appOrderInMapper;

    /**
     * 请求入库
     * 1. 查找入库单
     * 2. 找出可用库位
     * 3. 库位状态更新
     * 4. 更新库存的库位
     * 5. 入库单状态更新为已入库
     * 6. 新增入库任务
     * @return 处理结果
     */
    @PostMapping("/requestIn")
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public ResponseEntity requestIn(@RequestBody @Validated RequireInRequest request){

        // The whole body is in a try because a caught exception would otherwise let the
        // transaction commit, so the catch below must mark it rollback-only by hand.
        try {
            log.info(String.format("%s 点位请求入库：%s", request.getPoint(), request.getVehicleNo()));
            //根据车牌号（条码）查找入库单
            AppOrderIn queryVehicleNoOrder = new AppOrderIn();
            //设置车牌号
            queryVehicleNoOrder.setVehicleNo(request.getVehicleNo());
            //设置入库单状态为绑定状态
            queryVehicleNoOrder.setOrderStatus(OrderInStatusEnum.BINDING.getCode());
            //查找
            List<AppOrderIn> queryVehicleNoOrderListResult = appOrderInMapper.select(queryVehicleNoOrder);
            //查询结果为null时直接退出后续逻辑
            if (queryVehicleNoOrderListResult == null) {
                // Only a null result stops here; an empty list falls through to the length checks,
                // which query again on their own terms.
                return new ResponseEntity(-1, String.format("该条码数据异常，请重试，条码号：%s", request.getVehicleNo()));
            }
            //判断码长
            String code = request.getVehicleNo();
            // A 22-character code is positional: 0–9 goods id, 10–15 production date, 16 skipped,
            // 17–21 quantity; for example ABCDEFGHIJ240105X00012 gives goods ABCDEFGHIJ, batch
            // ABCDEFGHIJ240105, date 2024-01-05 and quantity 12.
            if (code.length() == 22){//普通
                String goodsId = code.substring(0,10);
                // The batch number is the goods id and the date string together, the first 16
                // characters.
                String batchNo = code.substring(0,16);
                String productionDateStr = code.substring(10,16);
                // 创建一个SimpleDateFormat对象，并指定解析时使用的格式
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
                // SimpleDateFormat is lenient by default, so an out-of-range part such as month 13
                // rolls into the next year instead of failing; "yy" places the year within 80
                // years before and 20 after the current date.
                Date productionDate;
                try {
                    // 将dateString字符串解析为Date对象
                    productionDate = sdf.parse(productionDateStr);
                } catch (ParseException e) {
                    // Wrapped unchecked so it reaches the outer catch.
                    throw new RuntimeException(e);
                }
                String goodsNumStr = code.substring(17,22);
                //判断数量是否可以转化为数值
                if (!goodsNumStr.matches("[0-9]+")) {
                    // The pattern needs at least one character and all digits, so a sign, a space
                    // or a decimal point is rejected before BigDecimal could throw; leading zeros
                    // pass, so "00012" parses to 12.
                    return new ResponseEntity(ResponseCode.ERROR.getCode(), "数量格式错误", null);
                }
                BigDecimal goodsNum = new BigDecimal(goodsNumStr);
                //根据批次和数量确认入库单
                AppOrderIn appOrderIn = new AppOrderIn();
                appOrderIn.setBatchNo(batchNo);
                appOrderIn.setGoodsNum(goodsNum);
                // Only orders still in CREATE status can match, so an order already moved to IN
                // cannot be used by a second scan.
                appOrderIn.setOrderStatus(OrderInStatusEnum.CREATE.getCode());
                List<AppOrderIn> selectRows = appOrderInMapper.select(appOrderIn);
                //根据入库单中是否存在,如果不存在直接退出后续
                if (selectRows == null || selectRows.isEmpty()){
                    return new ResponseEntity(ResponseCode.ERROR.getCode(), String.format("条码找不到入库单，无法绑定，条码：%s, 批次: %s, 数量: %s", code, batchNo, goodsNum), null);
                }
                //提取出可用的入库单
                AppOrderIn orderIn = selectRows.get(0);
                //查找空闲库位
                Location emptyLocation = new Location();
                emptyLocation.setLocationStatus(LocationStatus.EMPTY.getCode());
                // The search is limited to area 1.
                emptyLocation.setAreaId(1);
                List<Location> emptyLocations = locationMapper.selLocations(emptyLocation);
                // A null list and an empty list give different messages: null is reported as a
                // lookup failure, empty as no free location.
                if(emptyLocations == null){
                    return new ResponseEntity(-1, "库位查找失败，网络连接异常，请稍后再试");
                }
                if(emptyLocations.isEmpty()){
                    return new ResponseEntity(-1, "没有可用库位");
                }
                //判断是否可用库位
                Location emptyLocationItem = locationUtils.checkCanUse(emptyLocations);
                // Every early return up to here comes before the first write, so nothing needs
                // rolling back.
                if(emptyLocationItem == null){
                    return new ResponseEntity(-1, "没有可用库位或者库位存在干涉，请稍后再试");
                }
                //更新库位的状态
                //占用库位
                Location updateLocation = new Location();
                // The update targets only the chosen location id and sets its status to OCCUPY
                // with the barcode as vehicle id.
                updateLocation.setLocationId(emptyLocationItem.getLocationId());
                updateLocation.setLocationStatus(LocationStatus.OCCUPY.getCode());
                //添加车牌号
                updateLocation.setVehicleId(request.getVehicleNo());
                //更新，库位已被其他请求占用时不再使用
                if (locationMapper.occupyEmptyLocation(updateLocation) < 1) {
                    return new ResponseEntity(-1, "库位已被占用，请稍后再试");
                }
                //更新库存的库位
                stockMapper.updateLocationIdWithBatchNo(request.getVehicleNo(), emptyLocationItem.getLocationId());
                //修改入库单的状态为已入库
                AppOrderIn orderInUpdate = new AppOrderIn();
                // The order is changed by its row id, so only the single order chosen above moves
                // to IN.
                orderInUpdate.setRowId(orderIn.getRowId());
                orderInUpdate.setOrderStatus(OrderInStatusEnum.IN.getCode());
                orderInUpdate.setUpdateTime(LocalDateTime.now());
                appOrderInMapper.update(orderInUpdate);
                //新增入库任务
                Task task = new Task();
                // Task id and task group are two separate random UUIDs, so each inbound task forms
                // a group of its own.
                task.setTaskId(UUID.randomUUID().toString());
                task.setTaskType(TaskType.IN.getCode());
                task.setTaskStatus(WmsTaskStatus.NEW.getCode());
                task.setTaskGroup(UUID.randomUUID().toString());
                // The task runs from the requesting point to the claimed location.
                task.setOrigin(request.getPoint());
                task.setDestination(emptyLocationItem.getLocationId());
                task.setPickStand("");
                task.setWeight(0.0);
                task.setVehicleNo(request.getVehicleNo());
                task.setCreateTime(new Date());
                task.setUserName("wcs");
                task.setGoodsId(goodsId);
                task.setGoodsName("");
                // Counts and weight start at zero; only the goods id, production date and the
                // order's remark come from the barcode and order.
                task.setOperateNum(0);
                task.setTotalNum(0);
                task.setTaskPriority(1);
                task.setProductionDate(productionDate);
                task.setRemark1(orderIn.getRemark());
                //添加入库任务
                int addTask = taskMapper.addTask(task);
                //返回结果
                if(addTask>0){
                    return new ResponseEntity(ResponseCode.OK.getCode(), "存在入库任务，申请成功");
                }else{
                    // Returning normally would commit the location claim, stock move and order
                    // update; marking rollback-only undoes them when the task insert affected no
                    // row.
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    return new ResponseEntity(-1, "添加入库任务失败，网络连接异常，请稍后再试");
                }
                //码长19
            }else if(code.length() == 19){
                //根据车牌号和状态确认入库单
                AppOrderIn appOrderIn = new AppOrderIn();
                appOrderIn.setVehicleNo(request.getVehicleNo());
                appOrderIn.setOrderStatus(OrderInStatusEnum.BINDING.getCode());
                List<AppOrderIn> selectRows = appOrderInMapper.select(appOrderIn);
                //根据入库单中是否存在,如果不存在直接退出后续
                if (selectRows == null || selectRows.isEmpty()){
                    return new ResponseEntity(ResponseCode.ERROR.getCode(), String.format("条码找不到入库单，无法绑定，条码：%s", code), null);
                }
                    //获取车牌号
                    String vehicleNo = request.getVehicleNo();
                    //查找空闲库位
                    Location emptyLocation = new Location();
                    emptyLocation.setLocationStatus(LocationStatus.EMPTY.getCode());
                    emptyLocation.setAreaId(1);
                    List<Location> emptyLocations = locationMapper.selLocations(emptyLocation);
                    if(emptyLocations == null){
                        return new ResponseEntity(-1, "库位查找失败，网络连接异常，请稍后再试");
                    }
                    if(emptyLocations.isEmpty()){
                        return new ResponseEntity(-1, "没有可用库位");
                    }
                    //判断是否可用库位
                    Location emptyLocationItem = locationUtils.checkCanUse(emptyLocations);
                    if(emptyLocationItem == null){
                        return new ResponseEntity(-1, "没有可用库位或者库位存在干涉，请稍后再试");
                    }
                    //更新库位的状态
                    //占用库位
                    Location updateLocation = new Location();
                    updateLocation.setLocationId(emptyLocationItem.getLocationId());
                    updateLocation.setLocationStatus(LocationStatus.OCCUPY.getCode());
                    //添加车牌号
                    updateLocation.setVehicleId(request.getVehicleNo());
                    //更新，库位已被其他请求占用时不再使用
                    if (locationMapper.occupyEmptyLocation(updateLocation) < 1) {
                        return new ResponseEntity(-1, "库位已被占用，请稍后再试");
                    }
                    //更新库存的库位
                    stockMapper.updateLocationIdWithBatchNo(request.getVehicleNo(), emptyLocationItem.getLocationId());
                    //修改入库单的状态为已入库
                    appOrderInMapper.updateStatusWithVehicleNo(vehicleNo, OrderInStatusEnum.IN.getCode());
                    //新增入库任务
                    Task task = new Task();
                    task.setTaskId(UUID.randomUUID().toString());
                    task.setTaskType(TaskType.IN.getCode());
                    task.setTaskStatus(WmsTaskStatus.NEW.getCode());
                    task.setTaskGroup(UUID.randomUUID().toString());
                    task.setOrigin(request.getPoint());
                    task.setDestination(emptyLocationItem.getLocationId());
                    task.setPickStand("");
                    task.setWeight(0.0);
                    task.setVehicleNo(request.getVehicleNo());
                    task.setCreateTime(new Date());
                    task.setUserName("wcs");
                    // The whole barcode is stored as goods id, and no production date or remark is
                    // set in this branch.
                    task.setGoodsId(vehicleNo);
                    task.setGoodsName("");
                    task.setOperateNum(0);
                    task.setTotalNum(0);
                    task.setTaskPriority(1);
                    //添加入库任务
                    int addTask = taskMapper.addTask(task);
                    //返回结果
                    if(addTask>0){
                        return new ResponseEntity(ResponseCode.OK.getCode(), "存在入库任务，申请成功");
                    }else{
                        // Same rollback as the 22-character branch: it undoes the location, stock
                        // and order writes when no task row was inserted.
                        TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                        return new ResponseEntity(-1, "添加入库任务失败，网络连接异常，请稍后再试");
                    }
            }else{
                // Any other length is rejected before any write, and the message ends with the
                // actual length, for example 20 for a 20-character code.
                return new ResponseEntity(ResponseCode.ERROR.getCode(), "条码长度错误"+code.length(), null);
            }
        }catch (Exception e){
            // Any exception, whether it comes from parsing or from a mapper, ends here.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            log.error("入库申请失败，出现异常，请稍后再试", e);
            // Every failure that throws, including a bad production date, ends here with -1 and
            // the writes made so far are rolled back.
            return new ResponseEntity(-1, "入库申请失败，网络连接异常，请稍后再试");
        }
    }

    /**
     * 接收WCS端任务反馈
     * @param wmsReceiveTaskResultEntity 任务反馈
     * @return 处理结果
     */
    @PostMapping("/sendTaskResult")
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public ResponseEntity receiveTaskResult(@RequestBody @Validated WmsReceiveTaskResultEntity wmsReceiveTaskResultEntity){
        try {
            // toLoggerString gives the log form of the payload, logged together with the caller's
            // IP.
            log.info("接收到任务反馈1：{}，ip地址：{}", wmsReceiveTaskResultEntity.toLoggerString(), HttpUtils.getIpAddr(servletRequest));
            //提取参数
            String taskId = wmsReceiveTaskResultEntity.getTaskId();
            Integer taskStatus = wmsReceiveTaskResultEntity.getTaskStatus();
            // A missing task id is rejected before any lookup.
            if (taskId == null) {
                log.info("获取任务号失败");
                return new ResponseEntity(-1, "获取任务号失败");
            }
            log.info("获取任务号成功");
            //查询当前任务号是否存在
            Task taskForQuery = new Task();
            taskForQuery.setTaskId(taskId);
            //查询
            List<Task> tasks = taskService.selTasks(taskForQuery);
            //判断是否为null或者空
            if(tasks==null || tasks.isEmpty()){
                log.info("没有找到对应的任务");
                return new ResponseEntity(-1, "没有找到对应的任务");
            }
            //提取任务
            Task task = tasks.get(0);
            //判断是否为完成的任务
            if(taskStatus.equals(WmsTaskStatus.FINISH.getCode())){
                //调用任务完成接口
                boolean completedTask = taskOperation.completeTask(task);
                //任务未完成成功
                if (!completedTask) {
                    log.info("任务完成失败");
                    return new ResponseEntity(-1, "任务完成失败，请稍后再试");
                }
                log.info("任务完成成功");
                return new ResponseEntity(ResponseCode.OK.getCode(), "任务完成成功");
            }
            //判断是否是取消的任务
            else if(taskStatus.equals(WmsTaskStatus.CANCEL.getCode())){
                //修改任务为取消状态
                boolean cancelledTask = taskOperation.cancelTask(task);
                if(!cancelledTask){
                    return new ResponseEntity(-1, "任务取消失败，请稍后再试");
                }
                return new ResponseEntity(ResponseCode.OK.getCode(), "任务取消成功");
            }
            //不处理的任务
            else {
                // Any other status is acknowledged with the OK code and changes nothing, so the
                // caller sees success for statuses it only reports.
                log.info("不处理的状态");
                return new ResponseEntity(ResponseCode.OK.getCode(), "不处理的状态");
            }
        }catch (Exception e){
            // The error is logged with the caller's IP and answered with -1; nothing in this catch
            // marks the transaction rollback-only.
            log.error("接收到任务反馈失败，ip地址：{}", HttpUtils.getIpAddr(servletRequest), e);
            return new ResponseEntity(-1, "接收到任务反馈失败，请稍后再试");
        }
    }

    /**
     * Constructor injection fills every final field, so the controller cannot exist with a missing
     * dependency.
     */
    @Autowired
    public WcsController(final TaskOperation taskOperation, final StockMapper stockMapper, final LocationMapper locationMapper, final TaskMapper taskMapper, final StockService stockService, final LocationUtils locationUtils, final HttpServletRequest servletRequest, final TaskService taskService, final AppOrderInMapper appOrderInMapper) {
        this.taskOperation = taskOperation;
        this.stockMapper = stockMapper;
        this.locationMapper = locationMapper;
        this.taskMapper = taskMapper;
        this.stockService = stockService;
        this.locationUtils = locationUtils;
        this.servletRequest = servletRequest;
        this.taskService = taskService;
        this.appOrderInMapper = appOrderInMapper;
    }
}

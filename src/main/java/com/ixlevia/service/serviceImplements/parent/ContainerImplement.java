/*
 * Serves two API calls: creating an inbound task for a pallet, and receiving task state notices.
 * Each call first checks the request key against a digest of its request id through keyMatches,
 * and answers any failure with code "400" and a message. createInstoreTask runs as one
 * REPEATABLE_READ transaction. In it, the code picks the pallet's waiting inbound-order rows and
 * asks LocationUtils for a usable location. It then inserts a WAIT task, marks the rows IN and
 * occupies the location, rolling back if a later step fails. taskStateNotice looks the task up and
 * hands it to TaskOperation to complete or cancel.
 */
package com.ixlevia.service.serviceImplements.parent;

import com.ixlevia.bussiness.TaskOperation;
import com.ixlevia.constants.enums.LocationStatus;
import com.ixlevia.constants.enums.OrderInStatusEnum;
import com.ixlevia.constants.enums.TaskType;
import com.ixlevia.constants.enums.WmsTaskStatus;
import com.ixlevia.entity.app.container.ContainerApiLocalResponse;
import com.ixlevia.entity.app.container.CreateInstoreTaskRequest;
import com.ixlevia.entity.app.container.CreateInstoreTaskResponse;
import com.ixlevia.entity.app.container.TaskStateNoticeRequest;
import com.ixlevia.entity.table.AppOrderIn;
import com.ixlevia.entity.table.Location;
import com.ixlevia.entity.table.Task;
import com.ixlevia.mapper.AppOrderInMapper;
import com.ixlevia.mapper.LocationMapper;
import com.ixlevia.mapper.StockMapper;
import com.ixlevia.mapper.TaskMapper;
import com.ixlevia.service.ContainerService;
import com.ixlevia.utils.StringUtils;
import com.ixlevia.utils.storage.LocationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * ContainerImpl 四向车接口服务实现类
 *
 */

@Service
public class ContainerImplement implements ContainerService {
    private static final Logger log = LoggerFactory.getLogger(ContainerImplement.class);
    private final StockMapper stockMapper;
    private final LocationUtils locationUtils;
    private final TaskMapper taskMapper;
    private final LocationMapper locationMapper;
    private final TaskOperation taskOperation;
    private final AppOrderInMapper appOrderInMapper;

    /**
     * REQUIRED joins a caller's transaction or opens one, so the task insert, order updates and
     * location lock below commit or roll back together; an unchecked exception from any step also
     * rolls them back.
     */
    @Override
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public CreateInstoreTaskResponse createInstoreTask(CreateInstoreTaskRequest request){
        // 验证md5
        String md5 = StringUtils.containerMd5(request.getRequestId());
        // keyMatches rejects a null on either side, so a missing key fails here before any
        // database access.
        if(!keyMatches(md5, request.getKey())){
            return new CreateInstoreTaskResponse("400", "请求失败，密钥校验未通过");
        }
        // 判断是否入库单有该条码
        AppOrderIn waitInStockQuery = new AppOrderIn();
        waitInStockQuery.setVehicleNo(request.getPalletNo());
        // Every inbound-order row with this pallet number that is not yet IN is matched. Only the
        // first row supplies goods and location data, but all rows are marked IN below.
        List<AppOrderIn> waitInStockList = this.appOrderInMapper.select(waitInStockQuery).stream()
                .filter(orderIn -> !Objects.equals(orderIn.getOrderStatus(), OrderInStatusEnum.IN.getCode())).toList();
        // No row for this pallet, or only rows already IN, means nothing is written and code 400
        // is returned.
        if(waitInStockList.isEmpty()){
            return new CreateInstoreTaskResponse("400", String.format("条码：%s 不存在待入库的任务", request.getPalletNo()));
        }
        AppOrderIn appOrderIn = waitInStockList.get(0);
        // 调用库位服务，获取空闲库位
        List<Location> canUseLocations = this.locationUtils.getNewLocation(2, appOrderIn);
        // getNewLocation receives the first order row; an empty candidate list ends the request
        // before anything is written.
        if(canUseLocations.isEmpty()){
            return new CreateInstoreTaskResponse("400", "没有可用库位");
        }else {
            // 验证库位的可用性，主要是涉及到库位的互锁，比如车道的互锁，背靠背库位互锁等
            Location useLocation = this.locationUtils.checkCanUse(canUseLocations);
            // checkCanUse returns null when none of the candidates can be used right now, and the
            // request then fails without writing anything.
            if (useLocation == null) {
                return new CreateInstoreTaskResponse("400", "暂没有可以直接使用的库位，因为存在互锁的库位，请等待当前任务都执行完成后再试");
            }else{
                // 生成入库任务到数据库
                Task newInTask = new Task();
                // The task id is the current time in milliseconds as a decimal string, and it is
                // returned to the caller as wmsTaskId, the id taskStateNotice later looks up.
                newInTask.setTaskId(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                // Each inbound task gets its own random group id.
                newInTask.setTaskGroup(UUID.randomUUID().toString());
                newInTask.setTaskType(TaskType.IN.getCode());
                newInTask.setTaskStatus(WmsTaskStatus.WAIT.getCode());
                newInTask.setOrigin(request.getFromCellNo());
                newInTask.setDestination(useLocation.getLocationId());
                if(!waitInStockList.isEmpty() && waitInStockList.get(0) != null){
                    newInTask.setGoodsId(waitInStockList.get(0).getGoodsId());
                }else {
                    newInTask.setGoodsId(null);
                }
                newInTask.setWeight(Double.valueOf(request.getWeight()));
                newInTask.setCreateTime(new Date());
                newInTask.setUserName("四向车API");
                // The request height is stored as the task's vehicle size.
                newInTask.setVehicleSize(Integer.valueOf(request.getHeight()));
                newInTask.setVehicleNo(request.getPalletNo());
                // Priority is fixed at 1 and the production date is left empty for tasks created
                // through this call.
                newInTask.setTaskPriority(1);
                newInTask.setProductionDate(null);
                // The task is inserted first, then the order rows are updated and the location is
                // locked. If an order row or the location is not updated, all of it is rolled back.
                int insertTaskResult = this.taskMapper.addTask(newInTask);
                // This method has written nothing yet when the insert fails, so returning without
                // marking rollback leaves nothing of its own to undo.
                if(insertTaskResult < 1){
                    return new CreateInstoreTaskResponse("400", "生成任务失败，无法插入新的入库任务");
                }
                // 更新数据到数据库
                for(AppOrderIn waitInStock: waitInStockList){
                    AppOrderIn updateAppOrderIn = new AppOrderIn();
                    updateAppOrderIn.setRowId(waitInStock.getRowId());
                    updateAppOrderIn.setOrderStatus(OrderInStatusEnum.IN.getCode());
                    updateAppOrderIn.setUpdateTime(LocalDateTime.now());
                    if (this.appOrderInMapper.update(updateAppOrderIn) < 1) {
                        // Returning normally would commit the task inserted above, so the
                        // transaction is marked rollback-only to undo it along with any rows
                        // already moved to IN.
                        TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                        return new CreateInstoreTaskResponse("400", "更新入库单失败，请重试");
                    }
                }
                /* ***** 锁定库位 ***** */
                // 获取当前使用的库位
                Location location = new Location();
                location.setLocationId(useLocation.getLocationId());
                // 更改库位状态
                location.setLocationStatus(LocationStatus.OCCUPY.getCode());
                location.setVehicleId(request.getPalletNo());
                // 库位已被其他请求占用时不再使用
                if (this.locationMapper.occupyEmptyLocation(location) < 1) {
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    return new CreateInstoreTaskResponse("400", "库位已被占用，请稍后再试");
                }
                // 发送成功请求结果
                CreateInstoreTaskResponse success = new CreateInstoreTaskResponse();
                success.setCode("200");
                success.setMessage("生成入库任务成功");
                success.setWmsTaskId(newInTask.getTaskId());
                success.setPalletNo(request.getPalletNo());
                success.setFromCellNo(request.getFromCellNo());
                success.setToCellNo(useLocation.getLocationId());
                return success;
            }
        }

    }

    /**
     * Not transactional itself; completing or cancelling is left to TaskOperation, and the boolean
     * it returns decides between code 200 and 400.
     */
    @Override
    public ContainerApiLocalResponse taskStateNotice(TaskStateNoticeRequest request){
        // 验证md5
        String md5 = StringUtils.containerMd5(request.getRequestId());
        if(!keyMatches(md5, request.getKey())){
            return new ContainerApiLocalResponse("400", "请求失败，密钥校验未通过");
        }
        Task queryTask = new Task();
        queryTask.setTaskId(request.getWmsTaskId());
        List<Task> taskList= this.taskMapper.selTasks(queryTask);
        // A null list from the mapper is reported as a failed query, kept apart from an empty
        // result, which means the task id is unknown.
        if (taskList == null)
            return new ContainerApiLocalResponse("400", String.format("任务：%s 未找到任务，数据库查询失败", request.getWmsTaskId()));
        if(taskList.isEmpty()){
            return new ContainerApiLocalResponse("400", String.format("任务：%s 不存在", request.getWmsTaskId()));
        }
        // Only the first matching task is acted on.
        Task thisTask = taskList.get(0);
        // State "20" completes the task and "21" cancels it; any other state string is refused
        // without touching the task.
        if(request.getTaskState().equals("20")){
            boolean completeResult = this.taskOperation.completeTask(thisTask);
            if(!completeResult){
                return new ContainerApiLocalResponse("400", String.format("任务：%s 完成事件异常，请重试", request.getWmsTaskId()));
            }
            return new ContainerApiLocalResponse("200", "任务完成");
        } else if (request.getTaskState().equals("21")) {
            boolean cancelResult = this.taskOperation.cancelTask(thisTask);
            if(!cancelResult){
                return new ContainerApiLocalResponse("400", String.format("任务：%s 取消事件异常，请重试", request.getWmsTaskId()));
            }
            return new ContainerApiLocalResponse("200", "任务取消");
        }else{
            return new ContainerApiLocalResponse("400", String.format("不支持的任务状态：%s", request.getTaskState()));
        }
    }

    /**
     * MessageDigest.isEqual compares the UTF-8 bytes in time that does not depend on where they
     * first differ; different lengths give false.
     */
    private static boolean keyMatches(String expected, String actual) {
        if (expected == null || actual == null) {
            return false;
        }
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                actual.getBytes(StandardCharsets.UTF_8));
    }

    // 构造注入
    @Autowired
    public ContainerImplement(final StockMapper stockMapper, final LocationUtils locationUtils,
    final TaskMapper taskMapper, final LocationMapper locationMapper, final TaskOperation taskOperation,
    final AppOrderInMapper appOrderInMapper){
        // Spring supplies every collaborator through this constructor, and each is kept in a final
        // field.
        this.stockMapper = stockMapper;
        this.locationUtils = locationUtils;
        this.taskMapper = taskMapper;
        this.locationMapper = locationMapper;
        this.taskOperation = taskOperation;
        this.appOrderInMapper = appOrderInMapper;
    }
}

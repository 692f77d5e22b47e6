/*
 * Spring MVC endpoints under /wms/task create warehouse tasks and move task, stock, vehicle and
 * location rows through their life cycle, answering every call with a fastjson2 JSON string.
 * Inbound, outbound, whole-vehicle and counting requests insert NEW tasks under a fresh task
 * group, and receiveTaskResult uses that group to find them when the WCS reports RUN, FINISH,
 * EXCEPTION or CANCEL. Finished OUT and INVENTORY tasks wait at OUT_SUCCESS for boxArrive, after
 * which finishPicking archives them and may queue an "HK" task whose completion puts the stock
 * back. Each writing endpoint runs in one REPEATABLE_READ transaction and, on any exception, marks
 * it rollback-only and returns an error instead of throwing.
 */
package com.ixlevia.controller;

import com.alibaba.fastjson2.JSON;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.ixlevia.constants.WmsConstants;
import com.ixlevia.constants.enums.GoodsStatus;
import com.ixlevia.constants.enums.LocationStatus;
import com.ixlevia.constants.enums.ResponseCode;
import com.ixlevia.constants.enums.StockStatus;
import com.ixlevia.constants.enums.TaskType;
import com.ixlevia.constants.enums.VehicleStatus;
import com.ixlevia.constants.enums.WcsTaskStatus;
import com.ixlevia.constants.enums.WmsTaskStatus;
import com.ixlevia.entity.app.FinishPickTaskRequest;
import com.ixlevia.entity.app.InventoryTask;
import com.ixlevia.entity.app.ResponseEntity;
import com.ixlevia.entity.app.TaskInRequestEntity;
import com.ixlevia.entity.app.TaskOutRequestEntity;
import com.ixlevia.entity.app.wcs.PickTaskResponse;
import com.ixlevia.entity.app.wcs.WmsReceiveTaskResultEntity;
import com.ixlevia.entity.page.PageDomain;
import com.ixlevia.entity.page.TableRequest;
import com.ixlevia.entity.page.TableResponse;
import com.ixlevia.entity.table.Location;
import com.ixlevia.entity.table.PartInfo;
import com.ixlevia.entity.table.Stand;
import com.ixlevia.entity.table.Stock;
import com.ixlevia.entity.table.Task;
import com.ixlevia.entity.table.Vehicle;
import com.ixlevia.mapper.AppOrderInMapper;
import com.ixlevia.mapper.LocationMapper;
import com.ixlevia.mapper.StockMapper;
import com.ixlevia.mapper.TaskMapper;
import com.ixlevia.service.LocationService;
import com.ixlevia.service.PartInfoService;
import com.ixlevia.service.StandService;
import com.ixlevia.service.StockService;
import com.ixlevia.service.TaskRecordService;
import com.ixlevia.service.TaskService;
import com.ixlevia.service.VehicleService;
import com.ixlevia.utils.HttpUtils;
import com.ixlevia.utils.StringUtils;
import com.ixlevia.utils.WmsUtils;
import com.ixlevia.utils.storage.LocationUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@CrossOrigin
@RequestMapping("/wms/task")
public class TaskController extends BaseController {

    /**
     * Holds live tasks only: finished and cancelled tasks are copied to taskRecordService and then
     * deleted through this service.
     */
    private final TaskService taskService;

    private final TaskMapper taskMapper;

    private final StockMapper stockMapper;

    private final StockService stockService;

    private final LocationUtils locationUtils;

    private final PartInfoService partInfoService;

    private final LocationService locationService;

    /**
     * Receives the history copy of each task when it is finished or cancelled, in the same
     * transaction as the delete from the live table.
     */
    private final TaskRecordService taskRecordService;

    private final StandService standService;

    private final VehicleService vehicleService;

    /**
     * Spring injects a proxy bound to the current request, so this one field yields the caller of
     * whichever request is running; it is used only to read the caller IP.
     */
    private final HttpServletRequest servletRequest;

    private final AppOrderInMapper appOrderInMapper;

    /**
     * Used only for occupyEmptyLocation, whose returned row count tells whether a newly allocated
     * slot was actually claimed.
     */
    private final LocationMapper locationMapper;

    /**
     * Creates one IN task per entry for a single vehicle, taken from the first entry. All tasks
     * share one group and one destination slot. It picks the equipment, an inbound stand and a
     * slot, then persists the slot and the Vehicle row. An empty list makes get(0) throw, which
     * the catch turns into a rollback and an error reply.
     */
    @PostMapping("/sendGoodsInTask")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String receiveGoodsInTask(@RequestBody List<TaskInRequestEntity> taskInRequestEntityList) {
        // The payload and caller IP are logged before any check, so rejected requests also leave a
        // trace.
        logger.info("接收到入库任务：{}，ip地址：{}",JSON.toJSONString(taskInRequestEntityList),HttpUtils.getIpAddr(servletRequest));
        ResponseEntity rsp = new ResponseEntity();
        try{
            // Station gate shared by the creating endpoints: the caller IP must match a stand
            // selected with the constructor arguments 2, the IP and 0. With no match the request
            // is refused before anything is written.
            List<Stand> stands = standService.selStands(new Stand(2, HttpUtils.getIpAddr(servletRequest), 0));
            if(stands.size() < 1){
                logger.error("请用站台电脑下发任务");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("请用站台电脑下发任务");
                return JSON.toJSONString(rsp);
            }
            // One group id for every task of this request; the WCS reports progress by this id,
            // and receiveTaskResult looks the tasks up by taskGroup.
            String taskGroupId = WmsUtils.generateUUIDString();
            // An empty Location whose blank locationId means that no slot has been chosen yet.
            // Both the equipment override and the slot allocation in the loop test this.
            Location nextLocation = new Location();
            // Vehicle checks and the Vehicle row use only the first entry's vehicle, while each
            // task below copies its own entry's vehicleNo.
            String currentVehicleNo = taskInRequestEntityList.get(0).getVehicleNo();
            // Declared outside the loop so that the equipment chosen in the loop is still
            // available after it.
            int currentSelEquip = 0;
            Vehicle vehicleQuery = new Vehicle();
            vehicleQuery.setVehicleId(currentVehicleNo);
            List<Vehicle> existVehicles = vehicleService.selVehicles(vehicleQuery);
            // Only a vehicle already at VehicleStatus.ON is refused. A vehicle row in any other
            // status is reused, and its recorded location becomes the destination.
            if(existVehicles.size() > 0 && Objects.equals(existVehicles.get(0).getVehicleStatus(), VehicleStatus.ON.getCode())){
                logger.error("载具{}已经在库存中，请勿重复入库！",currentVehicleNo);
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("该托盘已经在库存中，请勿重复入库！");
                return JSON.toJSONString(rsp);
            }
            Task taskQuery = new Task();
            taskQuery.setVehicleNo(currentVehicleNo);
            // Any live task on this vehicle, of any type or status, blocks a new inbound request.
            List<Task> sameVehicleTasks = taskService.selTasks(taskQuery);
            if(sameVehicleTasks.size() > 0){
                logger.error("载具{}存在其他任务，请勿重复入库！",currentVehicleNo);
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("该载具存在其他任务，请勿重复入库！");
                return JSON.toJSONString(rsp);
            }
            // A known vehicle goes back to its recorded location. get(0) throws if that location
            // row is missing, and the catch rolls everything back.
            if(existVehicles.size() > 0){
                nextLocation = locationService.selLocations(new Location(existVehicles.get(0).getCurrentLocation())).get(0);
            }
            for(TaskInRequestEntity taskInRequestEntity:taskInRequestEntityList){
                Task newTask = new Task();
                // The "RK" prefix matters later: receiveTaskResult turns a finished IN task whose
                // id starts with "RK" into new or added stock.
                newTask.setTaskId(WmsUtils.generateId("RK"));
                newTask.setTaskType(TaskType.IN.getCode());
                newTask.setTaskStatus(WmsTaskStatus.NEW.getCode());
                newTask.setTaskGroup(taskGroupId);
                Stand standQuery1 =new Stand();
                standQuery1.setStandType(3);
                standQuery1.setIsLock(0);
                standQuery1.setStandStatus(0);
                // Candidate equipment is read from stands of type 3 that are unlocked and have
                // status 0. The list is queried again for every entry.
                List<Stand> availableEquips = standService.selStands(standQuery1);
                if(availableEquips.size() < 1){
                    logger.error("当前库无可用堆垛机，请稍后重试！");
                    rsp.setCode(ResponseCode.ERROR.getCode());
                    rsp.setMessage("当前库无可用堆垛机，请稍后重试！");
                    return JSON.toJSONString(rsp);
                }
                // The sentinel value lets the first candidate always win. The loop keeps the
                // equipment with the fewest OCCUPY locations, and on a tie the earlier one stays.
                // Example: equipment 1 with 40 occupied slots and equipment 2 with 25 gives
                // currentSelEquip = 2.
                int occupyLocationsNum = 1000000;
                for (Stand availableEquip : availableEquips) {
                    Location locationQuery1 = new Location();
                    locationQuery1.setEquipmentId(availableEquip.getEquipmentId());
                    locationQuery1.setLocationStatus(LocationStatus.OCCUPY.getCode());
                    List<Location> locations1 = locationService.selLocations(locationQuery1);
                    if (locations1.size() < occupyLocationsNum) {
                        occupyLocationsNum = locations1.size();
                        currentSelEquip = availableEquip.getEquipmentId();
                    }
                }
                // 已确定目标库位时，使用该库位所在的堆垛机
                if(!StringUtils.isEmpty(nextLocation.getLocationId()) && nextLocation.getEquipmentId() != null){
                    currentSelEquip = nextLocation.getEquipmentId();
                }
                // Inbound stand query: allowIn 1, allowOut 0, type 1, unlocked, status 0,
                // restricted to the chosen equipment. The first match becomes the task origin.
                Stand standQuery2 = new Stand();
                standQuery2.setAllowIn(1);
                standQuery2.setAllowOut(0);
                standQuery2.setEquipmentId(currentSelEquip);
                standQuery2.setIsLock(0);
                standQuery2.setStandStatus(0);
                standQuery2.setStandType(1);
                List<Stand> availableStands = standService.selStands(standQuery2);
                if(availableStands.size() < 1){
                    logger.error("当前堆垛机无可用入库站台，请稍后重试！");
                    rsp.setCode(ResponseCode.ERROR.getCode());
                    rsp.setMessage("当前堆垛机无可用入库站台，请稍后重试！");
                    return JSON.toJSONString(rsp);
                }
                newTask.setOrigin(availableStands.get(0).getStandId());
                // A slot is allocated only while none is set. Later entries reuse the first
                // entry's slot, so the whole request targets one location.
                if(StringUtils.isEmpty(nextLocation.getLocationId())){
                    List<Location> nextLocations = locationService.selNextLocation(new Location(currentSelEquip));
                    if(nextLocations.size() < 1){
                        logger.error("入库错误：没有可用储存位");
                        rsp.setCode(ResponseCode.ERROR.getCode());
                        rsp.setMessage("入库错误：没有可用储存位");
                        return JSON.toJSONString(rsp);
                    }
                    nextLocation = nextLocations.get(0);
                }
                // Only the in-memory object changes here. It is written after the loop, through
                // modifyLocation or occupyEmptyLocation.
                nextLocation.setLocationStatus(LocationStatus.OCCUPY.getCode());
                nextLocation.setVehicleId(taskInRequestEntity.getVehicleNo());
                newTask.setDestination(nextLocation.getLocationId());
                // A missing weight is stored as 0 rather than null.
                newTask.setWeight(taskInRequestEntity.getWeight() == null ? 0:taskInRequestEntity.getWeight());
                newTask.setVehicleNo(taskInRequestEntity.getVehicleNo());
                newTask.setCreateTime(new Date());
                newTask.setUserName(taskInRequestEntity.getUserName());
                newTask.setGoodsId(taskInRequestEntity.getGoodsId());
                // Goods other than EMPTY_STOCK_GOODS_ID need a PartInfo row; a missing part or a
                // non-numeric SLED throws and rolls back. A positive SLED times 12, truncated, is
                // passed as a month count. Example: SLED "1.5" adds 18 months to the production
                // date. With SLED 0, no dates are stored.
                if(!taskInRequestEntity.getGoodsId().equals(WmsConstants.EMPTY_STOCK_GOODS_ID)){
                    PartInfo partInfo = partInfoService.selPartByPartNo(taskInRequestEntity.getGoodsId());
                    newTask.setGoodsName(partInfo.getItemDesc());
                    if(Double.parseDouble(partInfo.getSLED()) > 0){
                        newTask.setProductionDate(taskInRequestEntity.getProductionDate());
                        newTask.setExpirationDate(WmsUtils.calculationMonth(taskInRequestEntity.getProductionDate(),(int)(12*Double.parseDouble(partInfo.getSLED()))));
                    }
                }
                // totalNum starts at 0 for inbound tasks. operateNum carries the quantity that
                // receiveTaskResult adds to stock on completion.
                newTask.setOperateNum(taskInRequestEntity.getGoodsNum());
                newTask.setTotalNum(0);
                newTask.setTaskPriority(1);
                taskService.addTask(newTask);
            }
            // An existing vehicle's slot is saved directly. A newly allocated slot goes through
            // occupyEmptyLocation, whose zero row count means another request claimed it first.
            // Returning normally would commit the tasks already inserted, so the transaction is
            // marked rollback-only before replying.
            if(existVehicles.size() > 0){
                locationService.modifyLocation(nextLocation);
            }
            else if(locationMapper.occupyEmptyLocation(nextLocation) < 1){
                // 新分配的库位已被其他请求占用
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                logger.error("入库错误：库位{}已被占用", nextLocation.getLocationId());
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("入库错误：库位已被占用，请稍后重试");
                return JSON.toJSONString(rsp);
            }
            // The vehicle is recorded with status IN at the destination slot. isEmpty is the
            // inverse of the request flag: "0" stores 1, and any other value, including null,
            // stores 0.
            if(existVehicles.size() == 0){
                Vehicle newVehicle = new Vehicle();
                newVehicle.setVehicleId(currentVehicleNo);
                newVehicle.setVehicleStatus(VehicleStatus.IN.getCode());
                newVehicle.setCurrentLocation(nextLocation.getLocationId());
                if(Objects.equals(taskInRequestEntityList.get(0).getIsEmpty(), "0"))
                    newVehicle.setIsEmpty(1);
                else
                    newVehicle.setIsEmpty(0);
                vehicleService.addVehicle(newVehicle);
            }
            else{
                // The reused row keeps its other fields and only gets the new status, location and
                // empty flag.
                Vehicle oldVehicle = existVehicles.get(0);
                oldVehicle.setVehicleStatus(VehicleStatus.IN.getCode());
                oldVehicle.setCurrentLocation(nextLocation.getLocationId());
                if(Objects.equals(taskInRequestEntityList.get(0).getIsEmpty(), "0"))
                    oldVehicle.setIsEmpty(1);
                else
                    oldVehicle.setIsEmpty(0);
                vehicleService.modifyVehicle(oldVehicle);
            }
            rsp.setCode(ResponseCode.OK.getCode());
            rsp.setMessage("创建入库任务成功");
            return JSON.toJSONString(rsp);
        }
        catch (Exception e){
            // The exception is not rethrown, so the transaction interceptor would commit. Marking
            // rollback-only undoes every insert and update above while the client still receives a
            // JSON error carrying the exception message.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.error("发生异常：{}",e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }
    }

    /**
     * Spreads a requested quantity over stock rows in status OK for the goods, also filtered by
     * the vehicle number from the request, in the order the service returns them. Each stock it
     * draws from gets its own OUT task and group. The whole vehicle carrying that stock is marked
     * OUT. A shortfall still succeeds, with a note in the message.
     */
    @PostMapping("/sendGoodsOutTask")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String receiveGoodsOutTask(@RequestBody TaskOutRequestEntity taskOutRequest) {
        logger.info("接收到出库请求：{}，ip地址：{}",JSON.toJSONString(taskOutRequest),HttpUtils.getIpAddr(servletRequest));
        ResponseEntity rsp = new ResponseEntity();
        StringBuilder returnMessage = new StringBuilder();
        // Declared before the try so the shortage check after the loop can read what is left.
        int needNum;
        try{
            List<Stand> stands = standService.selStands(new Stand(2, HttpUtils.getIpAddr(servletRequest), 0));
            if(stands.size() < 1){
                logger.error("请用站台电脑下发任务");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("请用站台电脑下发任务");
                return JSON.toJSONString(rsp);
            }
            /*入参校验*/
            if (taskOutRequest == null || StringUtils.isEmpty(taskOutRequest.getGoodsId()) || taskOutRequest.getNeedNum() == null || taskOutRequest.getNeedNum() == 0){
                logger.error("物料号和数量必须输入，请确认！");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("物料号和数量必须输入，请确认！");
                return JSON.toJSONString(rsp);
            }
            /*查询当前可用库存*/
            Stock stockQuery = new Stock();
            stockQuery.setGoodsId(taskOutRequest.getGoodsId());
            stockQuery.setVehicleId(taskOutRequest.getVehicleNo());
            stockQuery.setStockStatus(StockStatus.OK.getCode());
            List<Stock> needStocks = stockService.selStocks(stockQuery);
            if(needStocks.size() == 0){
                logger.error("选择的库存不存在，无法出库！");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("选择的库存不存在，无法出库！");
                return JSON.toJSONString(rsp);
            }
            // needNum counts down as stock is reserved. Stocks are skipped once the demand is met
            // or when their remainNum is not positive.
            needNum = taskOutRequest.getNeedNum();
            for(Stock needStock:needStocks){
                if(needNum <= 0 || needStock.getRemainNum() <= 0){
                    continue;
                }
                Task tempTask = new Task();
                tempTask.setTaskId(WmsUtils.generateId("CK"));
                tempTask.setTaskType(TaskType.OUT.getCode());
                tempTask.setTaskStatus(WmsTaskStatus.NEW.getCode());
                // Each outbound task gets its own group, so the WCS reports every vehicle
                // separately.
                tempTask.setTaskGroup(WmsUtils.generateUUIDString());
                tempTask.setTaskPriority(1);
                // The requesting station becomes the pick stand, which getTasks and getTaskByTask
                // use to show the task only to that station.
                tempTask.setPickStand(stands.get(0).getStandId());
                tempTask.setVehicleNo(needStock.getVehicleId());
                tempTask.setUserName(taskOutRequest.getUserName());
                tempTask.setGoodsId(needStock.getGoodsId());
                tempTask.setGoodsName(needStock.getGoodsName());
                tempTask.setCreateTime(new Date());
                tempTask.setProductionDate(needStock.getProductionDate());
                tempTask.setExpirationDate(needStock.getExpirationDate());
                // totalNum records the stock's real quantity at dispatch, while operateNum below
                // is the part actually requested from it.
                tempTask.setTotalNum(needStock.getRealNum());
                tempTask.setOrigin(needStock.getLocationId());
                // get(0) throws if the stock's location row is missing, rolling back the whole
                // request.
                Location currentLocation = locationService.selLocations(new Location(needStock.getLocationId())).get(0);
                //生成任务
                Stand standQuery2 = new Stand();
                standQuery2.setAllowIn(0);
                standQuery2.setAllowOut(1);
                standQuery2.setEquipmentId(currentLocation.getEquipmentId());
                standQuery2.setIsLock(0);
                standQuery2.setStandStatus(0);
                standQuery2.setStandType(1);
                List<Stand> availableStands = standService.selStands(standQuery2);
                // If this equipment has no usable outbound stand, the stock is skipped without
                // reserving anything. needNum stays as it was, so later stocks can still cover it,
                // and a line is added to the reply.
                if(availableStands.size() < 1){
                    logger.error("当前库存的出库站台不可用！");
                    returnMessage.append("当前库存所在载具").append(currentLocation.getVehicleId()).append("的出库站台不可用！\n");
                    continue;
                }
                tempTask.setDestination(availableStands.get(0).getStandId());
                // Worked example: need 10 against stocks with remainNum 6 and then 8. The first
                // task takes 6, leaving need 4 and remain 0. The second takes 4, leaving remain 4
                // and need 0.
                if(needNum <= needStock.getRemainNum()){
                    tempTask.setOperateNum(needNum);
                    needStock.setRemainNum(needStock.getRemainNum() - needNum);
                    needNum = 0;
                }
                else{
                    tempTask.setOperateNum(needStock.getRemainNum());
                    needNum -= needStock.getRemainNum();
                    needStock.setRemainNum(0);
                }
                taskService.addTask(tempTask);
                logger.info("添加任务成功，{}",JSON.toJSONString(tempTask));
                // The stock leaves status OK here, so a later outbound request no longer finds it.
                needStock.setStockStatus(StockStatus.OUT.getCode());
                stockService.modifyStock(needStock);
                logger.info("更新库存信息成功，{}",JSON.toJSONString(needStock));
                // A vehicle without a row gets one created on the spot, not empty and located at
                // the stock's slot, so later steps can always load it.
                Vehicle currentVehicle = vehicleService.selVehicleById(needStock.getVehicleId());
                if(currentVehicle == null) {
                    currentVehicle = new Vehicle();
                    currentVehicle.setVehicleId(needStock.getVehicleId());
                    currentVehicle.setIsEmpty(0);
                    currentVehicle.setCurrentLocation(needStock.getLocationId());
                    currentVehicle.setVehicleStatus(VehicleStatus.OUT.getCode());
                    vehicleService.addVehicle(currentVehicle);
                }
                else{
                    currentVehicle.setVehicleStatus(VehicleStatus.OUT.getCode());
                    vehicleService.modifyVehicle(currentVehicle);
                }
                logger.info("更新载具信息，{}",JSON.toJSONString(currentVehicle));
                /*同一载具上的其他库存*/
                Stock stockQuery2 = new Stock();
                stockQuery2.setVehicleId(needStock.getVehicleId());
                List<Stock> sameVehicleStocks = stockService.selStocks(stockQuery2);
                for(Stock sameVehicleStock:sameVehicleStocks){
                    if(!Objects.equals(sameVehicleStock.getStockId(), needStock.getStockId())){
                        sameVehicleStock.setStockStatus(StockStatus.OUT.getCode());
                        stockService.modifyStock(sameVehicleStock);
                    }
                }
                logger.info("更新载具中其他库存信息，{}",needStock.getVehicleId());
            }
            // Any demand left after the loop means the available stock was insufficient; the reply
            // is still OK.
            if(needNum > 0){
                returnMessage.append("当前可用数量不足，已将能够出库的库存出库。\n");
            }
            logger.info("下发出库任务成功");
            rsp.setCode(ResponseCode.OK.getCode());
            // The message holds only the collected notes, so a fully satisfied request replies
            // with OK and an empty message.
            rsp.setMessage(String.valueOf(returnMessage));
            return JSON.toJSONString(rsp);
        }
        catch (Exception e){
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.error("创建出库任务发生异常：{}",e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }
    }

    /**
     * Sends one whole vehicle out without picking a quantity. The vehicle must be at
     * VehicleStatus.ON. One OUT task is created with EMPTY_STOCK_GOODS_ID and operateNum 0, and
     * the vehicle and all its stock rows are marked OUT. Because of that goods id,
     * receiveTaskResult archives the task as soon as the WCS reports it finished, without waiting
     * for picking.
     */
    @PostMapping("/vehicleOut")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String selectVehicleOut(@RequestBody TaskOutRequestEntity taskOutRequest) {
        logger.info("接收到出箱请求：{}，ip地址：{}",JSON.toJSONString(taskOutRequest),HttpUtils.getIpAddr(servletRequest));
        ResponseEntity rsp = new ResponseEntity();
        try{
            List<Stand> stands = standService.selStands(new Stand(2, HttpUtils.getIpAddr(servletRequest), 0));
            if(stands.size() < 1){
                logger.error("请用站台电脑下发任务");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("请用站台电脑下发任务");
                return JSON.toJSONString(rsp);
            }
            if (taskOutRequest == null || StringUtils.isEmpty(taskOutRequest.getVehicleNo())){
                logger.error("箱号必须输入，请确认！");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("箱号必须输入，请确认！");
                return JSON.toJSONString(rsp);
            }
            Vehicle vehicle = vehicleService.selVehicleById(taskOutRequest.getVehicleNo());
            if(vehicle == null || !Objects.equals(vehicle.getVehicleStatus(), VehicleStatus.ON.getCode())){
                logger.error("当前箱子不可用，请确认！");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("当前箱子不可用，请确认！");
                return JSON.toJSONString(rsp);
            }
            // getNeedNum is unboxed here, so a request without a quantity throws and is rolled
            // back.
            int needNum =taskOutRequest.getNeedNum();
            Task tempTask = new Task();
            tempTask.setVehicleNo(taskOutRequest.getVehicleNo());
            // Tasks from this endpoint use their own "RKCK" id prefix.
            tempTask.setTaskId(WmsUtils.generateId("RKCK"));
            tempTask.setTaskGroup(WmsUtils.generateUUIDString());
            tempTask.setTaskStatus(WmsTaskStatus.NEW.getCode());
            tempTask.setTaskType(TaskType.OUT.getCode());
            tempTask.setOperateNum(0);
            tempTask.setCreateTime(new Date());
            tempTask.setGoodsId(WmsConstants.EMPTY_STOCK_GOODS_ID);
            tempTask.setUserName(taskOutRequest.getUserName());
            tempTask.setPickStand(stands.get(0).getStandId());
            tempTask.setTaskPriority(1);
            tempTask.setWeight(0.0);
            // The origin is the slot the vehicle row records, and that slot's equipment decides
            // which outbound stand is used.
            tempTask.setOrigin(vehicle.getCurrentLocation());
            Location currentLocation = locationService.selLocations(new Location(vehicle.getCurrentLocation())).get(0);
            //生成任务
            Stand standQuery2 = new Stand();
            standQuery2.setAllowIn(0);
            standQuery2.setAllowOut(1);
            standQuery2.setEquipmentId(currentLocation.getEquipmentId());
            standQuery2.setIsLock(0);
            standQuery2.setStandStatus(0);
            standQuery2.setStandType(1);
            // Outbound stand query: allowIn 0, allowOut 1, type 1, unlocked, status 0. Unlike the
            // quantity outbound, a missing stand refuses the whole request.
            List<Stand> availableStands = standService.selStands(standQuery2);
            if(availableStands.size() < 1){
                logger.error("当前箱子的出库站台不可用！");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("当前箱子的出库站台不可用！");
                return JSON.toJSONString(rsp);
            }
            tempTask.setDestination(availableStands.get(0).getStandId());
            taskService.addTask(tempTask);
            logger.info("下发出箱任务成功");
            // The vehicle is set to OUT only after the task insert, inside the same transaction.
            vehicle.setVehicleStatus(VehicleStatus.OUT.getCode());
            vehicleService.modifyVehicle(vehicle);
            logger.info("更新料箱状态成功");
            Stock stockQuery = new Stock();
            stockQuery.setVehicleId(taskOutRequest.getVehicleNo());
            List<Stock> stocks = stockService.selStocks(stockQuery);
            for(Stock tempStock:stocks){
                // 整箱出库，箱内所有库存都置为出库中
                tempStock.setStockStatus(StockStatus.OUT.getCode());
                needNum -= tempStock.getRealNum();
                stockService.modifyStock(tempStock);
            }
            logger.info("更新库存状态成功");
            logger.info("下发出库任务成功");
            rsp.setCode(ResponseCode.OK.getCode());
            rsp.setMessage("箱号"+taskOutRequest.getVehicleNo()+"生成出库任务成功");
            return JSON.toJSONString(rsp);
        }
        catch (Exception e){
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.error("创建出库任务发生异常：{}",e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }
    }

    /**
     * Starts a count of one part, also filtered by the vehicle id from the request. Every OK stock
     * row becomes one INVENTORY task that brings its vehicle out. Each stock row and the other
     * stocks on its vehicle are marked OUT, and the vehicle too. The first summary row from
     * selStocksByGoodsId is returned as returnData.
     */
    @PostMapping("/sendInventoryTask")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String sendInventoryTask(@RequestBody InventoryTask request) {
        logger.info("接收到盘库请求：{}，ip地址：{}",JSON.toJSONString(request),HttpUtils.getIpAddr(servletRequest));
        ResponseEntity rsp = new ResponseEntity();
        try{
            List<Stand> stands = standService.selStands(new Stand(2, HttpUtils.getIpAddr(servletRequest), 0));
            if(stands.size() < 1){
                logger.error("请用站台电脑下发盘库任务");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("请用站台电脑下发盘库任务");
                return JSON.toJSONString(rsp);
            }
            /*入参校验*/
            if (StringUtils.isEmpty(request.getGoodsId())){
                logger.error("未选择盘点零件");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("请选择盘点零件");
                return JSON.toJSONString(rsp);
            }

            /*查询当前盘点零件是否存在任务*/
            Task taskQuery2 = new Task();
            taskQuery2.setGoodsId(request.getGoodsId());
            // Any live task for this goods and vehicle filter blocks the count.
            taskQuery2.setVehicleNo(request.getVehicleId());
            List<Task> sameGoodsTasks = taskService.selTasks(taskQuery2);
            if(sameGoodsTasks.size() > 0){
                logger.error("当前零件存在其他任务");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("当前零件存在其他任务，请勿执行盘点");
                return JSON.toJSONString(rsp);
            }

            /*查询当前盘点零件明细*/
            Stock stockQuery1 = new Stock();
            stockQuery1.setGoodsId(request.getGoodsId());
            stockQuery1.setVehicleId(request.getVehicleId());
            stockQuery1.setStockStatus(StockStatus.OK.getCode());
            List<Stock> detailStocks = stockService.selStocks(stockQuery1); // 明细信息
            // The detail rows drive task creation, while the summary rows are only returned to the
            // caller.
            List<Stock> summaryStocks = stockService.selStocksByGoodsId(stockQuery1); //汇总信息
            if(detailStocks.size() == 0){
                logger.error("当前零件无库存");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("当前零件无库存");
                return JSON.toJSONString(rsp);
            }
            // The summary is checked too, so returnData always holds a real stock row.
            if(summaryStocks.size() == 0){
                logger.error("当前零件无库存");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("当前零件无库存");
                return JSON.toJSONString(rsp);
            }

            for(Stock tempDetailStock: detailStocks){
                /*生成盘库出库任务*/
                Task task = new Task();
                task.setTaskId(WmsUtils.generateId("PDCK"));//盘点出库
                task.setTaskType(TaskType.INVENTORY.getCode());//任务类型：盘点
                task.setOrigin(tempDetailStock.getLocationId());//起点为当前库存所在位置
                Location locationQuery = new Location();
                locationQuery.setLocationId(tempDetailStock.getLocationId());
                Location currentLocation = locationService.selLocations(locationQuery).get(0);
                Stand standQuery = new Stand();
                standQuery.setEquipmentId(currentLocation.getEquipmentId());
                standQuery.setAllowIn(0);
                standQuery.setAllowOut(1);
                standQuery.setStandType(1);
                // This stand query has no lock or status filter. If no outbound stand matches,
                // get(0) throws and the whole count rolls back, unlike receiveGoodsOutTask, which
                // skips that stock.
                Stand targetStand = standService.selStands(standQuery).get(0);
                task.setDestination(targetStand.getStandId());//终点为前库存所在堆垛机的出库站台
                task.setPickStand(stands.get(0).getStandId());
                PartInfo partInfo = partInfoService.selPartByPartNo(tempDetailStock.getGoodsId());
                // Weight is the part weight times the real quantity, for example 0.5 × 20 = 10.0.
                // A missing PartInfo row throws and rolls back.
                task.setWeight(partInfo.getPartWeight() * tempDetailStock.getRealNum());
                task.setVehicleNo(tempDetailStock.getVehicleId());
                task.setVehicleSize(1);
                task.setCreateTime(new Date());
                task.setUserName(request.getUserName());
                task.setGoodsId(tempDetailStock.getGoodsId());
                task.setGoodsName(tempDetailStock.getGoodsName());
                task.setProductionDate(tempDetailStock.getProductionDate());
                task.setExpirationDate(tempDetailStock.getExpirationDate());
                // operateNum starts at 0. finishPicking later sets it to totalNum minus the
                // counted quantity.
                task.setOperateNum(0);
                task.setTotalNum(tempDetailStock.getRealNum());
                // Priority 2, where the other creating endpoints use 1.
                task.setTaskPriority(2);

                /*更新盘库库存信息*/
                tempDetailStock.setIsInventory(1);
                // The stock row keeps the id of the task counting it, and isInventory is set to 1.
                tempDetailStock.setInventoryTaskId(task.getTaskId());

                task.setTaskStatus(WmsTaskStatus.NEW.getCode()); //等待执行中
                task.setTaskGroup(WmsUtils.generateUUIDString());
                taskService.addTask(task); //添加任务
                tempDetailStock.setStockStatus(StockStatus.OUT.getCode());
                stockService.modifyStock(tempDetailStock);

                // Other stock rows on the vehicle, of any goods, go to OUT too, while the counted
                // row was saved above.
                List<Stock> sameVehicleStock = stockService.selStocks(new Stock(tempDetailStock.getVehicleId()));
                for(Stock tempStock:sameVehicleStock){
                    /*同一托盘上的其他库存，状态更改成出库中*/
                    if(Objects.equals(tempStock.getStockId(), tempDetailStock.getStockId())){
                        continue;
                    }
                    tempStock.setStockStatus(StockStatus.OUT.getCode());
                    stockService.modifyStock(tempStock);
                }

                /*将托盘状态设置成出库中*/
                Vehicle currentVehicle = vehicleService.selVehicleById(tempDetailStock.getVehicleId());
                currentVehicle.setVehicleStatus(VehicleStatus.OUT.getCode());
                vehicleService.modifyVehicle(currentVehicle);
            }

            logger.info("创建盘点任务成功，零件号：{}",request.getGoodsId());
            rsp.setCode(ResponseCode.OK.getCode());
            rsp.setMessage("创建盘库任务成功");
            // Both lists were checked as non-empty, so this always returns the first summary row.
            rsp.setReturnData(summaryStocks.size() > 0 ? summaryStocks.get(0) : new Stock());
            return JSON.toJSONString(rsp);
        }
        catch (Exception e){
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.error("创建盘库任务发生异常：{}",e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }
    }

    /**
     * Applies a WCS status report to every task of the group named by the reported taskId. FINISH
     * dispatches on the group's task type. RUN and EXCEPTION only restamp the tasks, and CANCEL
     * restores vehicles and stock before archiving. Any other status changes nothing and still
     * gets an OK reply. Every failure rolls back and answers with a fixed request to resend.
     */
    @PostMapping("/sendTaskResult")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String receiveTaskResult(@RequestBody WmsReceiveTaskResultEntity wmsReceiveTaskResultEntity) {
        logger.info("接收到任务反馈：{}，ip地址：{}",wmsReceiveTaskResultEntity.toLoggerString(),HttpUtils.getIpAddr(servletRequest));
        ResponseEntity rsp = new ResponseEntity();
        try{
            String taskId = wmsReceiveTaskResultEntity.getTaskId();
            // result is compared with compareTo, so a report without a status throws and is rolled
            // back.
            Integer result = wmsReceiveTaskResultEntity.getTaskStatus();
            String vehicleNo = wmsReceiveTaskResultEntity.getVehicleNo();
            Task taskForQuery= new Task();
            taskForQuery.setTaskGroup(taskId);
            // The WCS task id is matched against taskGroup, not taskId, because the creating
            // endpoints hand the group id to the WCS.
            List<Task> tasks = taskService.selTasks(taskForQuery);
            if(tasks.size() < 1){
                logger.error("任务号不正确");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("任务号不正确");
                return JSON.toJSONString(rsp);
            }
            // Every creating endpoint gives all tasks of a group the same type, so the first
            // task's type stands for the group.
            Integer taskType = tasks.get(0).getTaskType();
            /*任务完成处理*/
            if (result.compareTo(WcsTaskStatus.FINISH.getCode()) == 0) {
                if(taskType.compareTo(TaskType.IN.getCode()) == 0){
                    logger.info("入库任务完成，开始处理");
                    // The vehicle becomes ON at the destination the WCS reports. A vehicle without
                    // a row throws and rolls back.
                    Vehicle currentVehicle = vehicleService.selVehicleById(vehicleNo);
                    currentVehicle.setVehicleStatus(VehicleStatus.ON.getCode());
                    currentVehicle.setCurrentLocation(wmsReceiveTaskResultEntity.getDestination());
                    vehicleService.modifyVehicle(currentVehicle);
                    for(Task task:tasks){
                        if(!Objects.equals(task.getTaskType(), TaskType.IN.getCode())){
                            continue;
                        }
                        // "HK" tasks come from finishPicking. Completing one returns that goods'
                        // stock on the vehicle to OK at the task destination instead of adding
                        // quantity.
                        if(task.getTaskId().startsWith("HK")) {
                            Stock stockQuery1 = new Stock();
                            stockQuery1.setVehicleId(vehicleNo);
                            stockQuery1.setGoodsId(task.getGoodsId());
                            List<Stock> backStocks = stockService.selStocks(stockQuery1);
                            for(Stock tempBackStock:backStocks){
                                tempBackStock.setLocationId(task.getDestination());
                                tempBackStock.setStockStatus(StockStatus.OK.getCode());
                                tempBackStock.setLastUpdateTime(new Date());
                                stockService.modifyStock(tempBackStock);
                                logger.info("更新回库库存");
                            }
                        }
                        else if(task.getTaskId().startsWith("RK") && !task.getGoodsId().equals(WmsConstants.EMPTY_STOCK_GOODS_ID)){
                            /*将生成库存推入库存表*/
                            Stock existStockQuery = new Stock();
                            existStockQuery.setVehicleId(vehicleNo);
                            existStockQuery.setGoodsId(task.getGoodsId());
                            List<Stock> existStocks = stockService.selStocks(existStockQuery);
                            if(existStocks.size() > 0){
                                /*如果当前已经有库存则增加库存数量*/
                                Stock existStock = existStocks.get(0);
                                // Worked example: an existing row with realNum 30 and remainNum 25
                                // plus an operateNum of 10 becomes 40 and 35, set to OK at the new
                                // slot. availableNum is not touched on this path.
                                existStock.setRemainNum(existStock.getRemainNum()+task.getOperateNum());
                                existStock.setRealNum(existStock.getRealNum()+task.getOperateNum());
                                existStock.setStockStatus(StockStatus.OK.getCode());
                                existStock.setLocationId(task.getDestination());
                                stockService.modifyStock(existStock);
                                logger.info("已有库存增加数量成功：{}",JSON.toJSONString(existStock));
                            }
                            else {
                                // A new row starts with availableNum, remainNum and realNum all
                                // equal to the task quantity, and supplier fields copied from
                                // PartInfo.
                                Stock stockTemp = new Stock();
                                stockTemp.setStockId(WmsUtils.generateId("ST"));
                                stockTemp.setLocationId(task.getDestination());
                                stockTemp.setVehicleId(vehicleNo);
                                stockTemp.setGoodsId(task.getGoodsId());
                                PartInfo partInfo = partInfoService.selPartByPartNo(task.getGoodsId());
                                stockTemp.setGoodsName(partInfo.getItemDesc());
                                // Dates and shelf life are copied only for parts with a positive
                                // SLED, matching what receiveGoodsInTask stored on the task.
                                if(Double.parseDouble(partInfo.getSLED()) > 0){
                                    stockTemp.setProductionDate(task.getProductionDate());
                                    stockTemp.setShelfLife(Double.parseDouble(partInfo.getSLED()));
                                    stockTemp.setExpirationDate(task.getExpirationDate());
                                }
                                stockTemp.setAvailableNum(task.getOperateNum());
                                stockTemp.setRemainNum(task.getOperateNum());
                                stockTemp.setRealNum(task.getOperateNum());
                                stockTemp.setProviderId(partInfo.getVendorId());
                                stockTemp.setProviderName(partInfo.getVendorNameCN());
                                stockTemp.setStockStatus(StockStatus.OK.getCode());
                                stockTemp.setGoodsStatus(GoodsStatus.OK.getCode());
                                stockTemp.setCreateTime(new Date());
                                stockTemp.setLastUpdateTime(new Date());
                                stockTemp.setIsInventory(0);
                                stockTemp.setCurrentLocation(task.getDestination());
                                logger.info("生成新库存：{}",JSON.toJSONString(stockTemp));
                                stockService.addStock(stockTemp);
                            }
                        }
                        // Runs for every IN task of the group. Rows of other goods on the vehicle
                        // are deleted when realNum is not positive, and otherwise set OK at the
                        // destination, so stock that travelled with the vehicle is put back too.
                        logger.info("更新料箱上其他库存");
                        Stock stockQuery3 = new Stock();
                        stockQuery3.setVehicleId(vehicleNo);
                        List<Stock> backStocks3 = stockService.selStocks(stockQuery3);
                        for(Stock tempBackStock3:backStocks3){
                            if(Objects.equals(tempBackStock3.getGoodsId(),task.getGoodsId())){
                                continue;
                            }
                            if(tempBackStock3.getRealNum() <= 0) {
                                stockService.deleteStock(tempBackStock3.getStockId());
                                continue;
                            }
                            tempBackStock3.setLocationId(task.getDestination());
                            tempBackStock3.setStockStatus(StockStatus.OK.getCode());
                            stockService.modifyStock(tempBackStock3);
                        }
                    }
                    // The history copy is added before the live row is deleted, and both happen
                    // inside this transaction.
                    for(Task task:tasks){
                        task.setTaskStatus(WmsTaskStatus.FINISH.getCode());
                        task.setFinishTime(new Date());
                        taskRecordService.addTask(task);
                        taskService.deleteTask(task.getTaskId());
                    }
                }
                else if(taskType.compareTo(TaskType.OUT.getCode()) == 0){
                    logger.info("出库任务完成，开始处理");
                    Vehicle vehicle = vehicleService.selVehicleById(vehicleNo);
                    vehicleService.modifyVehicle(vehicle);
                    Stock stockQueryParam1 = new Stock();
                    stockQueryParam1.setVehicleId(vehicleNo);
                    List<Stock> tempStockList1 = stockService.selStocks(stockQueryParam1);
                    for(Stock temp:tempStockList1){
                        // Stock moves to TRANS and its currentLocation follows the vehicle.
                        // locationId still holds the storage slot, which finishPicking later uses
                        // as the return destination.
                        temp.setStockStatus(StockStatus.TRANS.getCode());
                        temp.setCurrentLocation(wmsReceiveTaskResultEntity.getDestination());
                        temp.setLastUpdateTime(new Date());
                        stockService.modifyStock(temp);
                    }
                    for(Task task:tasks){
                        if(!Objects.equals(task.getTaskType(), TaskType.OUT.getCode())){
                            continue;
                        }
                        // Empty-goods outbound tasks, as created by selectVehicleOut, have nothing
                        // to pick and are archived at once.
                        if(task.getGoodsId().equals(WmsConstants.EMPTY_STOCK_GOODS_ID)){
                            task.setTaskStatus(WmsTaskStatus.FINISH.getCode());
                            task.setFinishTime(new Date());
                            taskRecordService.addTask(task);
                            taskService.deleteTask(task.getTaskId());
                            continue;
                        }
                        // OUT_SUCCESS is the status boxArrive looks for when the vehicle reaches
                        // the pick stand.
                        task.setTaskStatus(WmsTaskStatus.OUT_SUCCESS.getCode());
                        taskService.executeTask(task);
                    }
                }
                else if(taskType.compareTo(TaskType.INVENTORY.getCode()) == 0){
                    logger.info("盘点任务完成，开始处理");
                    Vehicle vehicle = vehicleService.selVehicleById(vehicleNo);
                    vehicleService.modifyVehicle(vehicle);
                    Stock stockQueryParam1 = new Stock();
                    stockQueryParam1.setVehicleId(vehicleNo);
                    List<Stock> tempStockList1 = stockService.selStocks(stockQueryParam1);
                    for(Stock temp:tempStockList1){
                        temp.setStockStatus(StockStatus.TRANS.getCode());
                        temp.setCurrentLocation(wmsReceiveTaskResultEntity.getDestination());
                        temp.setLastUpdateTime(new Date());
                        stockService.modifyStock(temp);
                    }
                    for(Task task:tasks){
                        if(!Objects.equals(task.getTaskType(), TaskType.INVENTORY.getCode())){
                            continue;
                        }
                        // Counting tasks wait at OUT_SUCCESS like outbound ones; boxArrive then
                        // moves them to the INVENTORY status.
                        task.setTaskStatus(WmsTaskStatus.OUT_SUCCESS.getCode());
                        taskService.executeTask(task);
                    }
                }
            }
            else if (result.compareTo(WcsTaskStatus.RUN.getCode()) == 0) {
                logger.info("任务开始执行");
                // Every task of the group takes the WMS RUN status, whatever its type.
                for (Task task:tasks) {
                    task.setTaskStatus(WmsTaskStatus.RUN.getCode());
                    taskService.executeTask(task);
                }
            }
            else if (result.compareTo(WcsTaskStatus.EXCEPTION.getCode()) == 0) {
                logger.info("任务发生异常");
                for (Task task:tasks) {
                    task.setTaskStatus(WmsTaskStatus.EXCEPTION.getCode());
                    taskService.executeTask(task);
                }
            }
            else if (result.compareTo(WcsTaskStatus.CANCEL.getCode()) == 0) {
                // For a cancelled inbound group, only tasks whose id starts with "HK" remove
                // stock: the rows for that goods on the vehicle are deleted.
                if(taskType.compareTo(TaskType.IN.getCode()) == 0){
                    logger.info("入库任务取消，开始处理");
                    for(Task tempInTask:tasks){
                        if(tempInTask.getTaskId().startsWith("HK")){
                            Stock stockQueryParam1 = new Stock();
                            stockQueryParam1.setVehicleId(vehicleNo);
                            stockQueryParam1.setGoodsId(tempInTask.getGoodsId());
                            List<Stock> tempStockList1 = stockService.selStocks(stockQueryParam1);
                            for(Stock temp:tempStockList1){
                                stockService.deleteStock(temp.getStockId());
                            }
                        }
                    }
                }
                else if(taskType.compareTo(TaskType.OUT.getCode()) == 0){
                    logger.info("出库任务取消，开始处理");
                    logger.info("更新载具为在库中");
                    // A cancelled outbound puts the vehicle back to ON and all stock on it back to
                    // OK, so it can be requested again. A vehicle without a row throws and rolls
                    // back.
                    Vehicle vehicle = vehicleService.selVehicleById(vehicleNo);
                    vehicle.setVehicleStatus(VehicleStatus.ON.getCode());
                    vehicleService.modifyVehicle(vehicle);
                    logger.info("更新库存为正常状态");
                    Stock stockQueryParam1 = new Stock();
                    stockQueryParam1.setVehicleId(vehicleNo);
                    List<Stock> tempStockList1 = stockService.selStocks(stockQueryParam1);
                    for(Stock temp:tempStockList1){
                        temp.setStockStatus(StockStatus.OK.getCode());
                        stockService.modifyStock(temp);
                    }
                }
                else if(taskType.compareTo(TaskType.INVENTORY.getCode()) == 0){
                    logger.info("盘点任务取消，开始处理");
                    logger.info("更新载具为在库中");
                    // A cancelled count is reverted the same way as a cancelled outbound.
                    Vehicle vehicle = vehicleService.selVehicleById(vehicleNo);
                    vehicle.setVehicleStatus(VehicleStatus.ON.getCode());
                    vehicleService.modifyVehicle(vehicle);
                    logger.info("更新库存为正常状态");
                    Stock stockQueryParam1 = new Stock();
                    stockQueryParam1.setVehicleId(vehicleNo);
                    List<Stock> tempStockList1 = stockService.selStocks(stockQueryParam1);
                    for(Stock temp:tempStockList1){
                        temp.setStockStatus(StockStatus.OK.getCode());
                        stockService.modifyStock(temp);
                    }
                }
                logger.info("删除取消的任务，并添加任务记录");
                // Cancelled tasks are deleted from the live table and kept as history with status
                // CANCEL and a finish time.
                for (Task task:tasks) {
                    task.setTaskStatus(WmsTaskStatus.CANCEL.getCode());
                    task.setFinishTime(new Date());
                    taskService.deleteTask(task.getTaskId());
                    taskRecordService.addTask(task);
                }
            }
        }
        catch (Exception e){
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.error("发生异常");
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage("发生异常，请尝试重新发送一次");
            return JSON.toJSONString(rsp);
        }
        // Also reached when the status matched no branch; such a report changes nothing but is
        // answered OK.
        logger.info("获取任务反馈处理成功");
        rsp.setCode(ResponseCode.OK.getCode());
        rsp.setMessage("任务处理成功");
        return JSON.toJSONString(rsp);
    }

    /**
     * Called when a vehicle reaches a pick stand. The vehicle must have tasks at OUT_SUCCESS, a
     * Vehicle row and at least one stock row. All stock on it becomes PICKING at the reported pick
     * stand, OUT tasks move to PICKING and INVENTORY tasks to INVENTORY, and tasks of other types
     * keep their status.
     */
    @PostMapping("/boxArrive")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String boxArrive(@RequestBody PickTaskResponse pickTask){
        logger.info("接收到WCS向WMS上报箱子到达拣货点：{}",JSON.toJSONString(pickTask));
        ResponseEntity response = new ResponseEntity();
        try
        {
            Task taskQueryParam1 = new Task();
            taskQueryParam1.setVehicleNo(pickTask.getVehicleNo());
            taskQueryParam1.setTaskStatus(WmsTaskStatus.OUT_SUCCESS.getCode());
            // Only OUT_SUCCESS tasks count, so a repeated arrival report after the tasks have
            // moved on finds nothing and is answered with an error.
            List<Task> tasks = taskService.selTasks(taskQueryParam1);
            if(tasks.size() < 1){
                logger.error("当前反馈的箱号{}不存在可以操作的任务",pickTask.getVehicleNo());
                response.setCode(ResponseCode.ERROR.getCode());
                response.setMessage("当前反馈的箱号没有对应的任务");
                return JSON.toJSONString(response);
            }
            Vehicle vehicle = vehicleService.selVehicleById(pickTask.getVehicleNo());
            if(vehicle == null){
                logger.error("没查询到对应载具{}",pickTask.getVehicleNo());
                response.setCode(ResponseCode.ERROR.getCode());
                response.setMessage("没查询到对应载具信息");
                return JSON.toJSONString(response);
            }
            vehicleService.modifyVehicle(vehicle);
            Stock stockQueryParam1 = new Stock();
            stockQueryParam1.setVehicleId(pickTask.getVehicleNo());
            List<Stock> stocks = stockService.selStocks(stockQueryParam1);
            if(stocks.size() < 1){
                logger.error("载具{}没查询到对应库存",pickTask.getVehicleNo());
                response.setCode(ResponseCode.ERROR.getCode());
                response.setMessage("反馈的载具没查询到对应库存");
                return JSON.toJSONString(response);
            }
            for(Stock tempStock:stocks){
                tempStock.setStockStatus(StockStatus.PICKING.getCode());
                // currentLocation tracks the stand where the vehicle is, while locationId keeps
                // the storage slot used for the return trip.
                tempStock.setCurrentLocation(pickTask.getPickStand());
                stockService.modifyStock(tempStock);
            }
            for(Task tempTaskForPicking:tasks){
                if(Objects.equals(tempTaskForPicking.getTaskType(), TaskType.OUT.getCode())){
                    tempTaskForPicking.setTaskStatus(WmsTaskStatus.PICKING.getCode());
                    taskService.executeTask(tempTaskForPicking);
                }
                else if(Objects.equals(tempTaskForPicking.getTaskType(), TaskType.INVENTORY.getCode())){
                    tempTaskForPicking.setTaskStatus(WmsTaskStatus.INVENTORY.getCode());
                    taskService.executeTask(tempTaskForPicking);
                }
            }
        }
        catch (Exception e){
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.error("发生异常：{}",e.getMessage());
            response.setCode(ResponseCode.ERROR.getCode());
            response.setMessage("发生异常");
            return JSON.toJSONString(response);
        }
        logger.info("处理成功");
        response.setCode(ResponseCode.OK.getCode());
        response.setMessage("成功");
        return JSON.toJSONString(response);
    }

    /**
     * Confirms one picked or counted task. It archives the task and updates the first stock row
     * for its vehicle and goods. When no other outbound task remains on the request's vehicle, the
     * vehicle gets status IN and an "HK" inbound task takes it back to the stock's storage slot.
     * receiveTaskResult completes that return.
     */
    @PostMapping("/finishPicking")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String finishPicking(@RequestBody FinishPickTaskRequest request){
        logger.info("确认拣货完成：{}",JSON.toJSONString(request));
        ResponseEntity response = new ResponseEntity();
        try{
            if (StringUtils.isEmpty(request.getTaskId())){
                logger.error("任务号为空");
                response.setCode(ResponseCode.ERROR.getCode());
                response.setMessage("任务号为空");
                return JSON.toJSONString(response);
            }
            Task taskQuery1 = new Task();
            taskQuery1.setTaskId(request.getTaskId());
            // The lookup is by taskId, not group, so each task of a multi-stock outbound is
            // confirmed on its own.
            List<Task> tasks1 = taskService.selTasks(taskQuery1);
            if(tasks1.size() < 1){
                logger.error("数据库中查询不到当前正在执行的任务：{}",request.getTaskId());
                response.setCode(ResponseCode.ERROR.getCode());
                response.setMessage("数据库中查询不到当前正在执行的任务");
                return JSON.toJSONString(response);
            }
            Task currentTask = tasks1.get(0);
            currentTask.setTaskStatus(WmsTaskStatus.FINISH.getCode());
            // A reported pick quantity replaces the planned operateNum and is what gets subtracted
            // when no real quantity is sent.
            if(request.getPickNum() != null){
                currentTask.setOperateNum(request.getPickNum());
            }
            if(Objects.equals(currentTask.getTaskType(), TaskType.INVENTORY.getCode())){
                // For a count, operateNum becomes the difference between the expected and the
                // counted quantity; for example, 50 expected and 47 counted gives 3. realNum must
                // be present here, because unboxing null throws and rolls back.
                currentTask.setOperateNum(currentTask.getTotalNum()-request.getRealNum());
            }
            currentTask.setFinishTime(new Date());
            // The task is archived before the stock is read. The error reply below does not mark
            // the transaction for rollback, so this archiving still commits.
            taskRecordService.addTask(currentTask);
            taskService.deleteTask(currentTask.getTaskId());
            Stock stockQuery1 = new Stock();
            stockQuery1.setVehicleId(currentTask.getVehicleNo());
            stockQuery1.setGoodsId(currentTask.getGoodsId());
            List<Stock> stocks = stockService.selStocks(stockQuery1);
            if(stocks.size() < 1){
                logger.error("查询不到对应库存");
                response.setCode(ResponseCode.ERROR.getCode());
                response.setMessage("查询不到对应库存");
                return JSON.toJSONString(response);
            }
            Stock currentStock = stocks.get(0);
            // A reported real quantity overrides the stock count. For a count task, remainNum and
            // availableNum are reset to it as well.
            if(request.getRealNum() != null){
                currentStock.setRealNum(request.getRealNum());
                if(Objects.equals(currentTask.getTaskType(), TaskType.INVENTORY.getCode())){
                    currentStock.setRemainNum(currentStock.getRealNum());
                    currentStock.setAvailableNum(currentStock.getRealNum());
                }
            }
            else{
                // Without a reported count, the picked amount is subtracted; for example, realNum
                // 30 minus operateNum 12 leaves 18.
                currentStock.setRealNum(currentStock.getRealNum() - currentTask.getOperateNum());
            }
            Task taskQuery2 = new Task();
            taskQuery2.setVehicleNo(request.getVehicleNo());
            taskQuery2.setTaskType(TaskType.OUT.getCode());
            // The confirmed task was already deleted, so it does not count itself here. INVENTORY
            // tasks on the vehicle are not counted, because the query asks for OUT only.
            List<Task> sameVehicleTasks = taskService.selTasks(taskQuery2);
            if(sameVehicleTasks.size() > 0){
                logger.info("当前载具还有其他任务");
                // While other outbound tasks remain, only the stock is saved and the vehicle stays
                // at the stand. The last confirmed task sends it back.
                stockService.modifyStock(currentStock);
            }
            else{
                Vehicle currentVehicle = vehicleService.selVehicleById(currentTask.getVehicleNo());
                currentVehicle.setVehicleStatus(VehicleStatus.IN.getCode());
                vehicleService.modifyVehicle(currentVehicle);
                /*下发回库任务*/
                Stand standQuery2 = new Stand();
                standQuery2.setAllowIn(1);
                standQuery2.setAllowOut(0);
                standQuery2.setStandType(1);
                if(currentStock.getRealNum() <= 0){
                    /*拣货库存为0，删除该库存，所有库存都为0时标记为空箱*/
                    logger.info("拣货后库存为0，空箱回库");
                    // The deleted row's in-memory copy still supplies the slot and equipment for
                    // the return task.
                    stockService.deleteStock(currentStock.getStockId());
                    Stock stockQuery2 = new Stock();
                    stockQuery2.setVehicleId(currentTask.getVehicleNo());
                    List<Stock> stocks2 = stockService.selStocks(stockQuery2);
                    if(stocks2.size() == 0){
                        // isEmpty is set to 1 only when no stock row is left on the vehicle.
                        // Otherwise the remaining rows become BACKING.
                        currentVehicle.setIsEmpty(1);
                        vehicleService.modifyVehicle(currentVehicle);
                    }
                    else{
                        for(Stock tempSameVehicleStock:stocks2){
                            tempSameVehicleStock.setStockStatus(StockStatus.BACKING.getCode());
                            stockService.modifyStock(tempSameVehicleStock);
                        }
                    }
                    Task emptyBackTask = new Task();
                    emptyBackTask.setTaskId(WmsUtils.generateId("HK"));
                    emptyBackTask.setTaskType(TaskType.IN.getCode());
                    emptyBackTask.setTaskStatus(WmsTaskStatus.NEW.getCode());
                    emptyBackTask.setTaskGroup(WmsUtils.generateUUIDString());
                    // The return destination is the stock's own storage slot, not a newly
                    // allocated one.
                    emptyBackTask.setDestination(currentStock.getLocationId());
                    Location currentLocation = locationService.selLocations(new Location(currentStock.getLocationId())).get(0);
                    standQuery2.setEquipmentId(currentLocation.getEquipmentId());
                    List<Stand> availableStands = standService.selStands(standQuery2);
                    emptyBackTask.setOrigin(availableStands.get(0).getStandId());
                    emptyBackTask.setWeight(0.0);
                    emptyBackTask.setVehicleNo(currentTask.getVehicleNo());
                    emptyBackTask.setVehicleSize(0);
                    emptyBackTask.setCreateTime(new Date());
                    emptyBackTask.setUserName(currentTask.getUserName());
                    // With EMPTY_STOCK_GOODS_ID, completing this task in receiveTaskResult matches
                    // no stock of that goods, so only its pass over other goods restores the
                    // remaining rows to OK.
                    emptyBackTask.setGoodsId(WmsConstants.EMPTY_STOCK_GOODS_ID);
                    emptyBackTask.setTaskPriority(1);
                    taskService.addTask(emptyBackTask);
                }
                else{
                    logger.info("拣货后库存不为0，回库");
                    // remainNum is reset to the real quantity, so any quantity reserved by earlier
                    // outbound requests becomes available again.
                    currentStock.setRemainNum(currentStock.getRealNum());
                    stockService.modifyStock(currentStock);
                    Stock stockQuery2 = new Stock();
                    stockQuery2.setVehicleId(currentTask.getVehicleNo());
                    List<Stock> stocks2 = stockService.selStocks(stockQuery2);
                    for(Stock sameVehicleStock:stocks2){
                        // Every row on the vehicle, including the picked one, becomes BACKING
                        // until the return completes.
                        sameVehicleStock.setStockStatus(StockStatus.BACKING.getCode());
                        stockService.modifyStock(sameVehicleStock);
                    }
                    Task backTask = new Task();
                    backTask.setTaskId(WmsUtils.generateId("HK"));
                    backTask.setTaskType(TaskType.IN.getCode());
                    backTask.setTaskStatus(WmsTaskStatus.NEW.getCode());
                    backTask.setTaskGroup(WmsUtils.generateUUIDString());
                    backTask.setDestination(currentStock.getLocationId());
                    Location currentLocation = locationService.selLocations(new Location(currentStock.getLocationId())).get(0);
                    standQuery2.setEquipmentId(currentLocation.getEquipmentId());
                    List<Stand> availableStands = standService.selStands(standQuery2);
                    backTask.setOrigin(availableStands.get(0).getStandId());
                    backTask.setWeight(0.0);
                    backTask.setVehicleNo(currentTask.getVehicleNo());
                    backTask.setVehicleSize(0);
                    backTask.setCreateTime(new Date());
                    backTask.setUserName(currentTask.getUserName());
                    backTask.setGoodsId(currentStock.getGoodsId());
                    backTask.setGoodsName(currentStock.getGoodsName());
                    backTask.setProductionDate(currentStock.getProductionDate());
                    backTask.setExpirationDate(currentStock.getExpirationDate());
                    // operateNum equals the remaining real quantity. On completion, the "HK"
                    // branch of receiveTaskResult restores status and location but adds nothing.
                    backTask.setOperateNum(currentStock.getRealNum());
                    backTask.setTotalNum(currentStock.getRealNum());
                    backTask.setTaskPriority(1);
                    taskService.addTask(backTask);
                }
            }
            logger.info("物料回库成功");
            response.setCode(ResponseCode.OK.getCode());
            response.setMessage("成功");
            return JSON.toJSONString(response);
        }
        catch (Exception e){
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.error("发生异常：{}",e.getMessage());
            response.setCode(ResponseCode.ERROR.getCode());
            response.setMessage("发生异常");
            return JSON.toJSONString(response);
        }
    }

    /**
     * Paged, read-only task list filtered by type, goods and vehicle. Callers recognised as a
     * station see only their own OUT and INVENTORY tasks. Not transactional.
     */
    @PostMapping("/getTasks")
    @ResponseBody
    public String getTasks(@RequestBody TableRequest<Task, String > tableRequest) {
        TableResponse tblResp = new TableResponse();
        if (tableRequest == null || tableRequest.getPage() == null || tableRequest.getParam() == null) {
            tblResp.setCode(ResponseCode.ERROR.getCode());
            tblResp.setMessage("请求数据为空，无法处理！");
            logger.error("请求数据为空，无法处理！");
            return JSON.toJSONString(tblResp);
        }
        PageDomain pageRequest = tableRequest.getPage();
        String orderByStr;
        // Whitelist for sorting: the requested column is converted to underscore case and must be
        // one of these names. For example, "createTime" becomes "create_time" and is accepted.
        // Anything else, or no column, leaves the order empty.
        String[] orderByArr = {"task_id", "task_type", "task_status", "goods_id", "goods_name", "task_priority", "expiration_date", "create_time"};
        if (StringUtils.isNotEmpty(pageRequest.getOrderByColumn()) && Arrays.asList(orderByArr).contains(StringUtils.toUnderScoreCase(pageRequest.getOrderByColumn()))) {
            orderByStr = pageRequest.getOrderBy();
        } else {
            orderByStr = "";
        }
        Task taskQuery = new Task();
        taskQuery.setTaskType(tableRequest.getParam().getTaskType());
        taskQuery.setGoodsId(tableRequest.getParam().getGoodsId());
        taskQuery.setVehicleNo(tableRequest.getParam().getVehicleNo());
        List<Stand> stands = standService.selStands(new Stand(2, HttpUtils.getIpAddr(servletRequest), 0));
        // The pick stand filter applies only when the requested type is OUT or INVENTORY; for
        // other types all stations see the same list.
        if(stands.size() > 0 && (Objects.equals(taskQuery.getTaskType(), TaskType.OUT.getCode()) || Objects.equals(taskQuery.getTaskType(), TaskType.INVENTORY.getCode()))){
            taskQuery.setPickStand(stands.get(0).getStandId());
        }
        // PageHelper pages the next query run on this thread, so startPage must stay directly
        // before selTasks with no other query in between.
        PageHelper.startPage(pageRequest.getPageNum(), pageRequest.getPageSize(), orderByStr);
        List<Task> tasks = taskService.selTasks(taskQuery);
        // PageInfo reads the total from the paged result, so the response carries the full match
        // count alongside the current page's rows.
        PageInfo<Task> taskPageInfo = new PageInfo<>(tasks);
        tblResp.setCode(ResponseCode.OK.getCode());
        tblResp.setMessage("查询任务成功！");
        tblResp.setRows(taskPageInfo.getList());
        tblResp.setTotal(taskPageInfo.getTotal());
        return JSON.toJSONString(tblResp);
    }

    /**
     * Returns the first task matching the request fields, or null as returnData when nothing
     * matches. The pick stand is always overwritten: a station caller gets its own stand id, and
     * any other caller gets the literal "other".
     */
    @PostMapping("/getTaskByTask")
    @ResponseBody
    public String getTaskByTask(@RequestBody Task request){
        ResponseEntity response = new ResponseEntity();
        if(request == null){
            logger.error("请求参数为空");
            response.setCode(ResponseCode.ERROR.getCode());
            response.setMessage("请求参数为空");
            return JSON.toJSONString(response);
        }
        List<Stand> stands = standService.selStands(new Stand(2, HttpUtils.getIpAddr(servletRequest), 0));
        if(stands.size() > 0 ){
            request.setPickStand(stands.get(0).getStandId());
        }
        else{
            request.setPickStand("other");
        }
        List<Task> tasks = taskService.selTasks(request);
        response.setCode(ResponseCode.OK.getCode());
        response.setMessage("成功");
        response.setReturnData(tasks.size()>0?tasks.get(0):null);
        return JSON.toJSONString(response);
    }

    /**
     * All collaborators come in through this constructor, so every field is final and set once
     * when Spring creates the controller.
     */
    @Autowired
    public TaskController(final TaskService taskService, final TaskMapper taskMapper, final StockMapper stockMapper, final StockService stockService, final LocationUtils locationUtils, final PartInfoService partInfoService, final LocationService locationService, final TaskRecordService taskRecordService, final StandService standService, final VehicleService vehicleService, final HttpServletRequest servletRequest, final AppOrderInMapper appOrderInMapper, final LocationMapper locationMapper) {
        this.taskService = taskService;
        this.taskMapper = taskMapper;
        this.stockMapper = stockMapper;
        this.stockService = stockService;
        this.locationUtils = locationUtils;
        this.partInfoService = partInfoService;
        this.locationService = locationService;
        this.taskRecordService = taskRecordService;
        this.standService = standService;
        this.vehicleService = vehicleService;
        this.servletRequest = servletRequest;
        this.appOrderInMapper = appOrderInMapper;
        this.locationMapper = locationMapper;
    }
}

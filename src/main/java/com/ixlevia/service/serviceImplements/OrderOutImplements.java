/*
 * Turns outbound orders into warehouse tasks and keeps location and vehicle rows in step for empty
 * pallets. createOrderOut stores an order with status CREATED and a remark that selects its kind,
 * either manual goods outbound or empty-pallet outbound. executeOrderOut later loads the order by
 * row ID, builds tasks from qualified stock or from the pallet's location, inserts them in one
 * batch, and moves the order to RUNNING. createEmptyLocation and updateLocation write location and
 * vehicle rows, and queryOrderOut and deleteOrderOut read and remove orders. Beyond the injected
 * mappers, the class holds no shared state.
 */
package com.ixlevia.service.serviceImplements;

import com.ixlevia.constants.enums.LocationStatus;
import com.ixlevia.constants.enums.OrderOutStatusEnum;
import com.ixlevia.constants.enums.StockStatus;
import com.ixlevia.constants.enums.TaskType;
import com.ixlevia.constants.enums.VehicleStatus;
import com.ixlevia.constants.enums.WmsTaskStatus;
import com.ixlevia.entity.common.WmsApiResponse;
import com.ixlevia.entity.dto.orderOut.handOrderOutRequest;
import com.ixlevia.entity.dto.orderOut.queryOrderOutRequest;
import com.ixlevia.entity.table.Location;
import com.ixlevia.entity.table.OrderOut;
import com.ixlevia.entity.table.Stock;
import com.ixlevia.entity.table.Task;
import com.ixlevia.entity.table.Vehicle;
import com.ixlevia.mapper.LocationMapper;
import com.ixlevia.mapper.OrderOutMapper;
import com.ixlevia.mapper.StockMapper;
import com.ixlevia.mapper.TaskMapper;
import com.ixlevia.mapper.VehicleMapper;
import com.ixlevia.service.IOrderOutService;
import com.ixlevia.utils.WmsUtils;
import com.ixlevia.utils.storage.StockUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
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

@Service
public class OrderOutImplements implements IOrderOutService {

    private static final Logger log = LoggerFactory.getLogger(OrderOutImplements.class);
    private final OrderOutMapper orderOutMapper;
    private final StockMapper stockMapper;
    private final LocationMapper locationMapper;
    private final TaskMapper taskMapper;
    private final VehicleMapper vehicleMapper;

    @Autowired
    public OrderOutImplements(OrderOutMapper orderOutMapper,
                              StockMapper stockMapper,
                              LocationMapper locationMapper,
                              TaskMapper taskMapper, VehicleMapper vehicleMapper) {
        this.orderOutMapper = orderOutMapper;
        this.stockMapper = stockMapper;
        this.locationMapper = locationMapper;
        this.taskMapper = taskMapper;
        this.vehicleMapper = vehicleMapper;
    }

    @Override
    public WmsApiResponse<List<OrderOut>> queryOrderOut(queryOrderOutRequest request) {
        // The status filter is required. When it is null or empty, the mapper is skipped and
        // success is returned with an empty list, so a missing filter never returns all orders.
        if (request.getOrderStatus() != null && !request.getOrderStatus().isEmpty()) {
            List<OrderOut> orderOuts = orderOutMapper.queryWithParams(request.getSearchStr(), request.getOrderStatus());
            return new WmsApiResponse<List<OrderOut>>(0, "查询成功", orderOuts);
        }
        return new WmsApiResponse<List<OrderOut>>(0, "查询成功", new ArrayList<>());
    }

    /**
     * Runs in one repeatable-read transaction so stock updates and task inserts commit or roll
     * back together. Every failure response returned after stock has been changed first marks the
     * transaction rollback-only. An unchecked exception, such as one from parsing a non-numeric
     * amount, also rolls back under Spring's default rules.
     */
    @Override
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public WmsApiResponse<Object> executeOrderOut(String rowId) {
        if (rowId == null || rowId.isEmpty()) {
            return new WmsApiResponse<Object>(1, "执行失败，参数错误", null);
        }

        List<OrderOut> queryResult = orderOutMapper.queryWithRowId(rowId);
        // A null list counts as a lookup failure and an empty one as a missing order, and each
        // gets its own message.
        if (queryResult == null) {
            return new WmsApiResponse<Object>(1, "执行失败，请重试", null);
        }
        if (queryResult.isEmpty()) {
            return new WmsApiResponse<Object>(1, "执行失败，该任务不存在，请刷新后再试", null);
        }

        /**
         * 获取出库单信息
         */
        OrderOut orderOut = queryResult.get(0);

        /**
         * 生成出库任务集合
         */
        List<Task> outTasks = new ArrayList<>();
        /**
         * 手动出库
         */
        if (Objects.equals(orderOut.getRemark(), "手动出库")) {
            //只取合格的库存信息
            Stock queryStock = new Stock();
            // The goods ID is trimmed before matching, the warehouse comes from the order's
            // origin, and only OK-status stock is asked for. A delivery time, when present, is
            // copied into the query's production-date field.
            queryStock.setGoodsId(orderOut.getGoodsId() != null ? orderOut.getGoodsId().trim() : null);
            queryStock.setWarehouseName(orderOut.getWarehouseOrigin());
            queryStock.setStockStatus(StockStatus.OK.getCode());
            if (orderOut.getDeliveryTime() != null) {
                queryStock.setProductionDate(orderOut.getDeliveryTime());
            }
            List<Stock> stockList = stockMapper.selStocks(queryStock);
            if (stockList == null) {
                return new WmsApiResponse<Object>(1, String.format("库存拉取失败，请稍后再试，物料号：%s", orderOut.getGoodsId()), null);
            }
            if (stockList.isEmpty()) {
                return new WmsApiResponse<Object>(1, String.format("该物料没有库存，物料号：%s，其他物料也一并拒绝出库", orderOut.getGoodsId()), null);
            }

            //核查库存数量是否足够
            Integer availableNum = StockUtils.sumStockAvailableNum(stockList);
            // The order keeps its amount as a string. A non-numeric value throws here, before any
            // stock has been changed.
            int needNum = Integer.parseInt(orderOut.getGoodsNum());
            if (availableNum.compareTo(needNum) < 0) {
                //如果某个物料出库数量查询结果总和小于出库单数量，直接拒绝本次出库
                return new WmsApiResponse<Object>(1, String.format("该物料库存不足，物料号：%s，库存数量：%d，出库数量：%s", orderOut.getGoodsId(), availableNum, orderOut.getGoodsNum()), null);
            }
            //如果某个物料出库数量查询结果总和大于等于出库单数量
            for (Stock outStock : stockList) {
                // Stops once the order is covered, so later rows stay untouched. With an amount of
                // 0 the loop exits on its first pass, no task is built, and the empty-task check
                // below rejects the order.
                if (needNum <= 0) {
                    break;
                }
                // Takes the smaller of remaining need and this row's available amount. Example:
                // need 30 against rows of 20 and 25 takes 20, then 10, leaving 15 on the second
                // row. Rows sharing a location give a single task carrying the sum of their amounts.
                int outNum = needNum > outStock.getAvailableNum() ? outStock.getAvailableNum() : needNum;

                //首先判断该条库存所在料箱在任务集中是否已经存在，因为一个料箱只能生成一条任务
                Task sameLocationTask = outTasks.stream().filter(task -> task.getOrigin().equals(outStock.getLocationId())).findFirst().orElse(null);
                if (sameLocationTask == null) {
                    //该料箱不在任务集中，直接创建任务

                    Task task = new Task();
                    // Group and pick stand link the task back to the order ID and row ID. The
                    // total is the first row's real amount, and only the operate amount grows when
                    // later rows share the location.
                    task.setTaskId(WmsUtils.generateUUIDString());
                    task.setTaskType(TaskType.OUT.getCode());
                    task.setTaskGroup(orderOut.getOrderId());
                    task.setTaskStatus(WmsTaskStatus.NEW.getCode());
                    task.setOrigin(outStock.getLocationId());
                    task.setDestination("111");
                    task.setPickStand(orderOut.getRowId());
                    task.setWeight(0.0);
                    task.setVehicleNo(outStock.getVehicleId());
                    task.setCreateTime(new Date());
                    task.setUserName("WMS");
                    task.setGoodsId(outStock.getGoodsId());
                    task.setGoodsName(outStock.getGoodsName());
                    task.setOperateNum(outNum);
                    task.setTotalNum(outStock.getRealNum());
                    task.setTaskPriority(1);
                    task.setRemark1("手动出库");

                    outTasks.add(task);
                } else {
                    // 该料箱已有任务，累加本条库存的出库数量
                    sameLocationTask.setOperateNum(sameLocationTask.getOperateNum() + outNum);
                }

                // 更新库存可用余量
                stockMapper.updateStockAvailableNumWithStockId(outStock.getStockId(), outStock.getAvailableNum() - outNum);
                // This update is keyed by location ID, not stock ID, so it targets the stock at
                // this row's location. It runs once per row, including rows whose location already
                // has a task.
                stockMapper.updateStockStatusWithLocationId(outStock.getLocationId(), StockStatus.OUT.getCode());
                needNum -= outNum;
            }
        }
        /**
         * 空托盘出库
         */
        else if (Objects.equals(orderOut.getRemark(), "空托盘出库")) {
            // For empty-pallet orders the destination field holds the vehicle number, as written
            // by createOrderOut. Any stock row found on that vehicle rejects the order before
            // anything is written.
            Stock queryStock = new Stock();
            queryStock.setVehicleId(orderOut.getWarehouseDestination());
            List<Stock> stocksOnVehicle = stockMapper.selStocks(queryStock);
            if (stocksOnVehicle != null && !stocksOnVehicle.isEmpty()) {
                //该托盘不是空托盘，不可以执行空托盘出库
                return new WmsApiResponse<Object>(1, "该托盘不是空托盘，请检查", null);
            }
            Location outLocation = new Location();
            outLocation.setVehicleId(orderOut.getWarehouseDestination());
            List<Location> locations = locationMapper.selLocations(outLocation);

            if (locations.isEmpty()) {
                return new WmsApiResponse<Object>(1, "没有找到该托盘对应的库位，请检查库位是否正确", null);
            }
            Task task = new Task();
            // Unlike the manual branch, this task ID is the current time in milliseconds rather
            // than a UUID. Goods and amounts stay null because the pallet carries nothing, and
            // only the first matching location becomes the origin.
            task.setTaskId(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            task.setTaskType(TaskType.OUT.getCode());
            task.setTaskGroup(orderOut.getOrderId());
            task.setTaskStatus(WmsTaskStatus.NEW.getCode());
            task.setOrigin(locations.get(0).getLocationId());
            task.setDestination("111");
            task.setPickStand(orderOut.getRowId());
            task.setWeight(0.0);
            task.setVehicleNo(orderOut.getWarehouseDestination());
            task.setCreateTime(new Date());
            task.setUserName("WMS");
            task.setGoodsId(null);
            task.setGoodsName(null);
            task.setOperateNum(null);
            task.setTotalNum(null);
            task.setTaskPriority(1);
            task.setRemark1("空托盘出库");

            outTasks.add(task);
        }


        // No tasks are built when the remark matches neither branch or the manual loop made none.
        // In both cases no stock has been changed yet.
        if (outTasks.isEmpty()) {
            /*
            所有库存都不能用,集合为空则说明本次出库不应该执行
            */
            return new WmsApiResponse<Object>(1, "无法生成任务，请稍后再试", null);
        }

        //批量生成任务单
        int addResult = taskMapper.addTasks(outTasks);
        // The insert count must equal the number of tasks. When the later status update hits zero
        // rows, it is only logged and the response still reports success.
        if (addResult == outTasks.size()) {
            //更新出库单状态
            OrderOut orderOutUpdateStatus = new OrderOut();
            orderOutUpdateStatus.setRowId(rowId);
            orderOutUpdateStatus.setStatus(OrderOutStatusEnum.RUNNING.getCode());
            int updateResult = orderOutMapper.update(orderOutUpdateStatus);
            if (updateResult > 0) {
                log.info("更新出库单状态成功");
            } else {
                log.info("更新出库单状态失败");
            }
            return new WmsApiResponse<Object>(0, "添加成功", null);
        } else {
            // 任务未全部生成，撤销对库存的修改
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return new WmsApiResponse<Object>(1, "添加失败，请重试", null);
        }
    }


    /**
     * Records an empty pallet in two steps: the location is marked occupied by the request's
     * vehicle, then a vehicle row is added as empty and ON at that location. A zero-row location
     * update returns false before the vehicle is added. With no transaction annotation here, a
     * zero-row vehicle insert leaves the location change in place.
     */
    @Override
    public boolean createEmptyLocation(handOrderOutRequest request){
        Location occupyLocation = new Location();
        occupyLocation.setLocationId(request.location);
        occupyLocation.setLocationStatus(LocationStatus.OCCUPY.getCode());
        occupyLocation.setVehicleId(request.vehicleNo);

        int updateResult = locationMapper.modifyLocation(occupyLocation);
        if (updateResult == 0) {
            log.error("四向车空托盘入库完成更新库位表失败");
            return false;
        } else {
            log.info("四向车空托盘入库完成更新库位表成功");
        }
        Vehicle vehicle = new Vehicle();
        vehicle.setVehicleId(request.vehicleNo);
        vehicle.setCurrentLocation(request.location);
        vehicle.setIsEmpty(1);
        vehicle.setVehicleStatus(VehicleStatus.ON.getCode());

        int addResult = vehicleMapper.addVehicle(vehicle);
        if (addResult == 0) {
            log.error("四向车空托盘入库完成更新料箱监控失败");
            return false;
        } else {
            log.info("四向车空托盘入库完成更新料箱监控成功");
        }
        return true;
    }

    /**
     * Marks the current location of every vehicle that is ON and empty as occupied by that
     * vehicle, without reading the request. It stops at the first update that matches no row and
     * returns a failure, and earlier updates stay. When every update succeeds, it returns null
     * rather than a response object.
     */
    @Override
    public WmsApiResponse<Object> updateLocation(handOrderOutRequest request){
        Vehicle vehicle = new Vehicle();
        vehicle.setVehicleStatus(VehicleStatus.ON.getCode());
        vehicle.setIsEmpty(1);
        List<Vehicle> emptyVehicles = vehicleMapper.selVehicles(vehicle);
        for(Vehicle emptyVehicle:  emptyVehicles) {
            Location location = new Location();
            location.setLocationStatus(LocationStatus.OCCUPY.getCode());
            location.setVehicleId(emptyVehicle.getVehicleId());
            location.setLocationId(emptyVehicle.getCurrentLocation());
            int updateResult = locationMapper.modifyLocation(location);
            if (updateResult == 0) {
                log.error("四向车更新库位表失败");
                return new WmsApiResponse<Object>(1, "四向车更新库位表失败", null);
            } else {
                log.info("四向车更新库位表成功");
            }
        }
        return null;
    }
    /**
     * 生成出库单信息
     *
     * @param request 出库单请求
     * @return 创建状态
     */
    @Override
    public WmsApiResponse<Object> createOrderOut(handOrderOutRequest request) {
        // A vehicle number takes precedence, so when both it and a goods ID are present an
        // empty-pallet order is created. Each order gets fresh UUIDs for its row, record and order
        // IDs, and the built order is returned as the response data.
        if (request.vehicleNo != null && !request.vehicleNo.isEmpty()) {
            OrderOut orderOut = new OrderOut();
            orderOut.setRowId(UUID.randomUUID().toString());
            orderOut.setRecordId(UUID.randomUUID().toString());
            orderOut.setOrderId(UUID.randomUUID().toString());
            orderOut.setWarehouseOrigin("四向车立体库");
            // executeOrderOut reads this destination field as the pallet's vehicle ID.
            orderOut.setWarehouseDestination(request.vehicleNo);
            orderOut.setOrderType(1);
            orderOut.setRowNo(1);
            orderOut.setGoodsId(request.goodsId);
            orderOut.setGoodsNum(String.valueOf(request.goodsNum));
            orderOut.setUnit("");
            orderOut.setStatus(OrderOutStatusEnum.CREATED.getCode());
            orderOut.setCreateTime(new Timestamp(System.currentTimeMillis()));
            orderOut.setRemark("空托盘出库");
            orderOut.setBatchNo(null);

            orderOutMapper.insert(orderOut);
            return new WmsApiResponse<Object>(0, "添加成功", orderOut);

        } else if (request.goodsId != null && !request.goodsId.isEmpty()) {
            // Only the goods branch checks the amount, and zero or negative values are refused
            // before anything is stored.
            if (request.goodsNum <= 0) {
                return new WmsApiResponse<Object>(1, "数量必须大于0", null);
            }

            OrderOut orderOut = new OrderOut();
            orderOut.setRowId(UUID.randomUUID().toString());
            orderOut.setRecordId(UUID.randomUUID().toString());
            orderOut.setOrderId(UUID.randomUUID().toString());
            orderOut.setWarehouseOrigin("四向车立体库");
            // The manual branch of executeOrderOut never reads the destination, so it is left
            // empty here.
            orderOut.setWarehouseDestination("");
            orderOut.setOrderType(1);
            orderOut.setRowNo(1);
            orderOut.setGoodsId(request.goodsId);
            orderOut.setGoodsNum(String.valueOf(request.goodsNum));
            orderOut.setUnit("");
            orderOut.setStatus(OrderOutStatusEnum.CREATED.getCode());
            orderOut.setCreateTime(new Timestamp(System.currentTimeMillis()));
            orderOut.setRemark("手动出库");
            orderOut.setBatchNo(null);
            orderOutMapper.insert(orderOut);
            return new WmsApiResponse<Object>(0, "添加成功", orderOut);

        } else {
            return new WmsApiResponse<Object>(1, "物料号不能为空", null);
        }


    }

    /**
     * Only a null row ID is rejected up front, so an empty one reaches the mapper. Any exception
     * from the mapper becomes a failure response, and the boolean data tells whether a row was
     * removed.
     */
    @Override
    public WmsApiResponse<Object> deleteOrderOut(String rowId) {
        try {
            if (rowId == null) {
                return new WmsApiResponse<>(1, "执行失败，参数错误", null);
            }

            int deletedResult = orderOutMapper.deleteOrderOut(rowId);
            if (deletedResult > 0) {
                return new WmsApiResponse<>(0, "删除成功", true);
            } else {
                return new WmsApiResponse<>(1, "订单不存在", false);
            }
        } catch (Exception e) {
            return new WmsApiResponse<>(1, "删除失败", false);
        }
    }
}

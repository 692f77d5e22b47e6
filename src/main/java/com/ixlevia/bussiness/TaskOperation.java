/*
 * Finishes or cancels warehouse tasks: completeTask and cancelTask resolve the task's type code to
 * a TaskType and pass the task to one of four private handlers, for inbound, outbound, inventory
 * and move work. Each handler first writes the task's new status and finish time, then frees or
 * occupies the affected locations, and then adjusts stock rows, inbound order rows, outbound
 * orders and vehicle monitoring rows through the injected mappers. Results come back as a boolean
 * built from mapper row counts, and failures are reported as false, usually with a log line,
 * rather than thrown. The component keeps no state beyond the injected mappers, so calls share
 * only the database rows they touch.
 */
package com.ixlevia.bussiness;

import com.ixlevia.constants.enums.LocationStatus;
import com.ixlevia.constants.enums.OrderInStatusEnum;
import com.ixlevia.constants.enums.StockStatus;
import com.ixlevia.constants.enums.TaskType;
import com.ixlevia.constants.enums.VehicleStatus;
import com.ixlevia.constants.enums.WmsTaskStatus;
import com.ixlevia.entity.table.AppOrderIn;
import com.ixlevia.entity.table.Location;
import com.ixlevia.entity.table.Stock;
import com.ixlevia.entity.table.Task;
import com.ixlevia.entity.table.Vehicle;
import com.ixlevia.mapper.AppOrderInMapper;
import com.ixlevia.mapper.LocationMapper;
import com.ixlevia.mapper.OrderOutMapper;
import com.ixlevia.mapper.StockMapper;
import com.ixlevia.mapper.TaskMapper;
import com.ixlevia.mapper.VehicleMapper;
import com.ixlevia.service.PartInfoService;
import com.ixlevia.utils.WmsUtils;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: 任务操作
 */
@Component
public class TaskOperation {
    private static final Logger log = LoggerFactory.getLogger(TaskOperation.class);
    /**
     * Set once by the constructor and never reassigned, so they stay the same for the bean's
     * lifetime; every handler reaches the database only through these.
     */
    private final StockMapper stockMapper;
    private final TaskMapper taskMapper;
    private final LocationMapper locationMapper;
    private final VehicleMapper vehicleMapper;
    private final OrderOutMapper orderOutMapper;
    private final PartInfoService partInfoService;
    private final AppOrderInMapper appOrderInMapper;

    /**
     * Returns false without touching any row for a null task or for a type code that
     * TaskType.getTaskType turns into null; otherwise the result is whatever the chosen completion
     * handler returns.
     */
    public boolean completeTask(Task task) {
        if (task == null) {
            return false;
        }
        TaskType taskType = TaskType.getTaskType(task.getTaskType());
        if (taskType == null) {
            return false;
        }
        // The switch expression has no default branch, which compiles only because the four cases
        // cover every TaskType constant; adding a constant to that enum makes this fail to compile
        // until a case is added.
        return switch (taskType) {
            case IN -> completeInTask(task);
            case OUT -> completeOutTask(task);
            case INVENTORY -> completeInventoryTask(task);
            case MOVE -> completeMoveTask(task);
        };
    }
    /**
     * Marks the task finished, marks the destination occupied by the task's vehicle, then turns
     * the inbound order rows found for that vehicle into stock. The first row decides the path: a
     * blank goods id means an empty pallet, so one vehicle row with isEmpty 1 is added and only
     * that first row is deleted; otherwise every row becomes a stock record at the destination and
     * the vehicle row is added with isEmpty 0.
     */
    private boolean completeInTask(Task task) {
        // 完成入库任务，修改库位的状态，添加库存信息
        // 修改任务状态
        Task completeTask = new Task();
        completeTask.setTaskId(task.getTaskId());
        completeTask.setTaskStatus(WmsTaskStatus.FINISH.getCode());
        completeTask.setFinishTime(new Date());
        // The row count of this update is not checked, so the finished status is written even when
        // a later step returns false.
        taskMapper.executeTask(completeTask);
        // 修改库位
        Location occupyLocation = new Location();
        occupyLocation.setLocationId(task.getDestination());
        occupyLocation.setLocationStatus(LocationStatus.OCCUPY.getCode());
        occupyLocation.setVehicleId(task.getVehicleNo());
        locationMapper.modifyLocation(occupyLocation);

        /*
         * 使用车号追溯订单（多料）
         * */
        List<AppOrderIn> appOrderIns = appOrderInMapper.selectWithVehicle(task.getVehicleNo());
        // This method itself undoes none of the task and location writes above when it returns
        // false here.
        if (appOrderIns == null || appOrderIns.isEmpty()) {
            // 找不到入库单
            log.error("四向车入库完成更新库存失败，任务：{}，原因：没有找到入库单入库数据行", task.toLoggerString());
            return false;
        }

        // 先检查是否需要添加库存,是否是空托或者多料
        AppOrderIn appOrderInForCheck = appOrderIns.get(0);
        if (appOrderInForCheck.getGoodsId() == null || appOrderInForCheck.getGoodsId().isEmpty()) {
            // 空托，添加车辆信息
            Vehicle vehicle = new Vehicle();
            vehicle.setVehicleId(appOrderInForCheck.getVehicleNo());
            vehicle.setCurrentLocation(task.getDestination());
            vehicle.setIsEmpty(1);
            vehicle.setVehicleStatus(VehicleStatus.ON.getCode());
            int vehicleRes = vehicleMapper.addVehicle(vehicle);
            if (vehicleRes == 0) {
                log.error("四向车空托入库完成更新料箱监控失败，任务：{}，原因：更新载具为空状态失败", task.toLoggerString());
                return false;
            }
            log.info("四向车空托入库完成更新料箱监控成功，任务：{}", task.toLoggerString());
            // 删除入库单数据行
            int deleteResult = appOrderInMapper.delete(appOrderInForCheck.getRowId());
            if (deleteResult == 0) {
                log.info("四向车空托入库删除订单入库单数据行失败，任务：{}，原因：删除失败", task.toLoggerString());
            } else if (deleteResult == 1) {
                log.info("四向车空托入库删除订单入库单数据行成功，任务：{}", task.toLoggerString());
            }
        } else {
            // 逐行添加库存并删除入库单数据行
            for (AppOrderIn appOrderIn : appOrderIns) {
                // 根据appOrderIn更新库存信息
                Stock stock = new Stock();
                // A fresh id per order row, so two rows for the same goods become two separate
                // stock records.
                stock.setStockId(WmsUtils.generateUUIDString());
                stock.setWarehouseName("四向车立体库");
                stock.setLocationId(task.getDestination());
                stock.setVehicleId(appOrderIn.getVehicleNo());
                stock.setGoodsId(appOrderIn.getGoodsId());
                stock.setGoodsName("");
                stock.setBatchNo("");
                // intValue drops any fraction and keeps only the low 32 bits of values beyond int
                // range, and a null quantity throws NullPointerException; for example a goodsNum
                // of 12.7 gives 12 for both available and real counts.
                stock.setAvailableNum(appOrderIn.getGoodsNum().intValue());
                stock.setRealNum(appOrderIn.getGoodsNum().intValue());
                stock.setProviderId("");
                stock.setProviderName("");
                stock.setExpirationDate(null);
                stock.setStockStatus(StockStatus.OK.getCode());
                stock.setGoodsStatus(null);
                // 填充下面字段
                stock.setCreateTime(new Date());
                stock.setLastUpdateTime(null);
                stock.setLastUpdateUser(null);
                stock.setRemark(appOrderIn.getRemark());
                stock.setProductionDate(null);
                // 检查载具号是否与任务一致
                if (Objects.equals(stock.getVehicleId(), task.getVehicleNo())) {
                    int addResult = stockMapper.addStock(stock);
                    if (addResult == 0) {
                        // 如果没有正确执行时，重新执行，执行5次后自动放弃
                        log.info("四向车入库完成更新库存失败，任务：{}，原因：添加库存失败", task.toLoggerString());
                        // This allows five more attempts after the first, so six inserts at most.
                        // When all of them fail the inbound row is kept and false is returned.
                        for (int i = 0; i < 5; i++) {
                            // For example, if the first insert and the first two retries fail and
                            // the third retry succeeds, addStock runs four times and the loop
                            // breaks with a non-zero addResult.
                            addResult = stockMapper.addStock(stock);
                            if (addResult != 0) {
                                log.info("四向车入库更新库存重试成功，任务：{}", task.toLoggerString());
                                break;
                            }
                        }
                        if (addResult == 0) {
                            log.error("四向车入库完成更新库存失败，任务：{}，原因：重试5次后仍添加库存失败", task.toLoggerString());
                            // Returning here skips the remaining rows and the vehicle update,
                            // while stock already added for earlier rows in this loop stays in
                            // place.
                            return false;
                        }
                    } else {
                        log.info("四向车入库完成更新库存成功，任务：{}", task.toLoggerString());
                    }
                    // 删除入库单数据行
                    int deleteResult = appOrderInMapper.delete(appOrderIn.getRowId());
                    if (deleteResult == 0) {
                        log.info("四向车入库删除订单入库数据行失败，任务：{}，原因：删除失败", task.toLoggerString());
                    } else if (deleteResult == 1) {
                        log.info("四向车入库删除订单入库数据行成功，任务：{}", task.toLoggerString());
                    }
                } else {
                    log.error("四向车入库完成更新库存失败，任务：{}，原因：载具号前16位与入库单载具号前16位不一致", task.toLoggerString());
                }
            }
            // 刷新料箱监控
            Vehicle vehicle = new Vehicle();
            // The vehicle id comes from the first order row even if that row was skipped for a
            // vehicle mismatch.
            vehicle.setVehicleId(appOrderIns.get(0).getVehicleNo());
            vehicle.setCurrentLocation(task.getDestination());
            vehicle.setIsEmpty(0);
            vehicle.setVehicleStatus(VehicleStatus.ON.getCode());
            // A zero count here returns false after all stock rows have been written and their
            // order rows deleted.
            int vehicleRes = vehicleMapper.addVehicle(vehicle);
            if (vehicleRes == 0) {
                log.error("四向车入库完成更新料箱监控失败，任务：{}，原因：更新载具为空状态失败", task.toLoggerString());
                return false;
            }
            log.info("四向车入库完成更新料箱监控成功，任务：{}", task.toLoggerString());
        }

        return true;
    }

    /**
     * Marks the task finished and empties the origin location, then branches on remark1. With 手动出库
     * it creates inbound rows from the stock at the origin, then deletes the outbound order, the
     * vehicle monitoring row and the origin stock; with 空托盘出库 it deletes the outbound order and
     * the vehicle row; any other remark returns false after the first two writes.
     */
    private boolean completeOutTask(Task task) {
        // 完成出库任务，修改库位的状态，删除库存信息
        // 修改任务状态
        Task completeTask = new Task();
        completeTask.setTaskId(task.getTaskId());
        completeTask.setTaskStatus(WmsTaskStatus.FINISH.getCode());
        completeTask.setFinishTime(new Date());
        taskMapper.executeTask(completeTask);
        // 修改库位
        Location updateLocation = new Location();
        updateLocation.setLocationId(task.getOrigin());
        updateLocation.setLocationStatus(LocationStatus.EMPTY.getCode());
        updateLocation.setVehicleId("");
        locationMapper.modifyLocation(updateLocation);

        // 对出库任务进行回库区分
        if (Objects.equals(task.getRemark1(), "手动出库")) {
            // 对料箱进行回库
            // 查询当前栈板的库存
            List<Stock> stocks = stockMapper.selStocksByLocationId(task.getOrigin());
            if (stocks == null || stocks.isEmpty()) {
                log.error("拉取库存失败，任务：{}，原因：没有找到库存数据", task.toLoggerString());
                return false;
            }
            int totalNum = stocks.size();
            // 多物料回库
            if (totalNum > 1) {
                for (Stock stock : stocks) {
                    // 只有库存数量大于0的才需要回库
                    if (stock.getAvailableNum() > 0) {
                        AppOrderIn appOrderIn = new AppOrderIn();
                        appOrderIn.setRowId(WmsUtils.generateUUIDString());
                        // The source stock id is carried in guid, and the row gets a fresh id of
                        // its own.
                        appOrderIn.setGuid(stock.getStockId());
                        appOrderIn.setInType(1);
                        appOrderIn.setBatchNo(stock.getBatchNo());
                        // The vehicle number comes from the task, while the order status below is
                        // chosen from the stock row's own vehicle id.
                        appOrderIn.setVehicleNo(task.getVehicleNo());
                        appOrderIn.setGoodsId(stock.getGoodsId());
                        appOrderIn.setGoodsNum(BigDecimal.valueOf(stock.getAvailableNum()));
                        // 设置仓库号为A
                        appOrderIn.setWareHouse("A");
                        // 载具号为空时订单状态为0，否则为2
                        if (stock.getVehicleId() == null || stock.getVehicleId().isEmpty()) {
                            appOrderIn.setOrderStatus(OrderInStatusEnum.CREATE.getCode());
                        } else {
                            appOrderIn.setOrderStatus(OrderInStatusEnum.BINDING.getCode());
                        }
                        appOrderIn.setCreateTime(LocalDateTime.now());
                        appOrderIn.setUpdateTime(LocalDateTime.now());
                        appOrderIn.setCreatePerson("BACK");
                        appOrderIn.setRemark("回库");
                        // A failed insert is only logged; the loop continues and the branch's
                        // result does not depend on it.
                        int insertResult = appOrderInMapper.insert(appOrderIn);
                        if (insertResult > 0) {
                            log.info("多物料回库任务生成成功，任务：{}", task.toLoggerString());
                        } else {
                            log.error("多物料回库任务生成失败，任务：{}", task.toLoggerString());
                        }
                    }
                }
            } else {
                // 单物料回库
                for (Stock stock : stocks) {
                    // 只有库存数量大于0的才需要回库
                    if (stock.getAvailableNum() > 0) {
                        AppOrderIn appOrderIn = new AppOrderIn();
                        appOrderIn.setRowId(WmsUtils.generateUUIDString());
                        appOrderIn.setGuid(stock.getStockId());
                        appOrderIn.setInType(1);
                        appOrderIn.setBatchNo(stock.getBatchNo());
                        appOrderIn.setVehicleNo(task.getVehicleNo());
                        appOrderIn.setGoodsId(stock.getGoodsId());
                        appOrderIn.setGoodsNum(BigDecimal.valueOf(stock.getAvailableNum()));
                        // 设置仓库号为A
                        appOrderIn.setWareHouse("A");

                        // 载具号为空时订单状态为0，否则为2
                        if (stock.getVehicleId() == null || stock.getVehicleId().isEmpty()) {
                            appOrderIn.setOrderStatus(OrderInStatusEnum.CREATE.getCode());
                        } else {
                            appOrderIn.setOrderStatus(OrderInStatusEnum.BINDING.getCode());
                        }
                        appOrderIn.setCreateTime(LocalDateTime.now());
                        appOrderIn.setUpdateTime(LocalDateTime.now());
                        appOrderIn.setCreatePerson("BACK");
                        appOrderIn.setRemark("回库");
                        int insertResult = appOrderInMapper.insert(appOrderIn);
                        if (insertResult > 0) {
                            log.info("回库任务生成成功，任务：{}", task.toLoggerString());
                        } else {
                            log.error("回库任务生成失败，任务：{}", task.toLoggerString());
                        }
                    } else {
                        // 库存数量为零，生成空托盘回库任务
                        log.error("库存数量为零，即将生成空托盘回库任务");
                        // Unlike the goods rows, this one has random row and guid values, null
                        // goods fields, creator WMS and status CREATE whatever the stock's vehicle
                        // id.
                        AppOrderIn appOrderIn = new AppOrderIn();
                        appOrderIn.setRowId(UUID.randomUUID().toString());
                        appOrderIn.setGuid(UUID.randomUUID().toString());
                        appOrderIn.setInType(1);
                        appOrderIn.setBatchNo(null);
                        appOrderIn.setVehicleNo(task.getVehicleNo());
                        appOrderIn.setGoodsId(null);
                        appOrderIn.setGoodsNum(null);
                        // 修改仓库号为A
                        appOrderIn.setWareHouse("A");

                        appOrderIn.setOrderStatus(OrderInStatusEnum.CREATE.getCode());
                        appOrderIn.setCreateTime(LocalDateTime.now());
                        appOrderIn.setCreatePerson("WMS");
                        appOrderIn.setUpdateTime(LocalDateTime.now());
                        appOrderIn.setRemark("空托盘入库");
                        int insertResult = appOrderInMapper.insert(appOrderIn);
                        if (insertResult > 0) {
                            log.info("空托盘回库任务生成成功，任务：{}", task.toLoggerString());
                        } else {
                            log.error("空托盘回库任务生成失败，任务：{}", task.toLoggerString());
                        }
                    }
                }
            }
            // 删除出库订单表的订单
            int deleteOrderOut = orderOutMapper.deleteOrderOut(task.getPickStand());
            if (deleteOrderOut > 0) {
                log.info("出库单删除成功，任务：{}", task.toLoggerString());
            } else {
                log.error("出库单删除失败，任务：{}", task.toLoggerString());
            }

            // 查询库位上的库存，为空则返回失败
            Stock checkIsExist = new Stock();
            checkIsExist.setLocationId(task.getOrigin());
            // This second lookup must run before the stock delete at the end, since its first row
            // supplies the vehicle id for the monitoring delete.
            List<Stock> checkIsExistListResult = stockMapper.selStocks(checkIsExist);
            if (checkIsExistListResult == null || checkIsExistListResult.isEmpty()) {
                log.info("没有找到对应的数据，表中数据为空，信息：{}", task.toLoggerString());
                return false;
            }

            // 删除料箱监控
            Vehicle outVehicle = new Vehicle();
            outVehicle.setVehicleId(checkIsExistListResult.get(0).getVehicleId());
            outVehicle.setCurrentLocation(task.getOrigin());
            outVehicle.setIsEmpty(0);
            outVehicle.setVehicleStatus(VehicleStatus.ON.getCode());
            // A failed vehicle delete is logged but does not change the result here, unlike the
            // empty-pallet branch, where it decides the return value.
            int deleteVehicleResult = vehicleMapper.deleteVehicle(outVehicle);
            if (deleteVehicleResult == 0) {
                log.error("四向车出库完成更新料箱监控失败，任务：{}，原因：更新载具为空状态失败", task.toLoggerString());
            } else {
                log.info("四向车出库完成更新料箱监控成功，任务：{}", task.toLoggerString());
            }

            // 删除库存
            int updateStock = stockMapper.deleteStockWithLocationId(task.getOrigin());
            if (updateStock > 0) {
                log.info("出库完成删除库存成功，任务：{}", task.toLoggerString());
                return true;
            } else {
                log.error("出库完成删除库存失败，任务：{}", task.toLoggerString());
                return false;
            }
        } else if (Objects.equals(task.getRemark1(), "空托盘出库")) {
            // 删除出库表数据
            int deleteOrderOut = orderOutMapper.deleteOrderOut(task.getPickStand());
            if (deleteOrderOut > 0) {
                log.info("空托盘出库单删除成功，任务：{}", task.toLoggerString());
            } else {
                log.error("空托盘出库单删除失败，任务：{}", task.toLoggerString());
            }
            // 更新料箱监控
            Vehicle emptyVehicle = new Vehicle();
            // No stock is read in this branch, so the vehicle id is taken from the task.
            emptyVehicle.setVehicleId(task.getVehicleNo());
            emptyVehicle.setCurrentLocation(task.getOrigin());
            emptyVehicle.setIsEmpty(1);
            emptyVehicle.setVehicleStatus(VehicleStatus.ON.getCode());
            int deleteVehicleResult = vehicleMapper.deleteVehicle(emptyVehicle);
            if (deleteVehicleResult == 0) {
                log.error("四向车空托出库完成更新料箱监控失败，任务：{}，原因：更新载具为空状态失败", task.toLoggerString());
                return false;
            } else {
                log.info("四向车空托出库完成更新料箱监控成功，任务：{}", task.toLoggerString());
                return true;
            }
        } else {
            // Any other remark1, null included, ends here, after the task and origin location
            // updates have already been written.
            log.error("不处理的出库任务，表中数据为空，信息：{}", task.toLoggerString());
            return false;
        }
    }

    /**
     * Marks the task finished and empties the origin location. Each stock row at the origin with
     * available quantity above zero becomes an inbound row remarked 盘点回库, after which all stock at
     * the origin is deleted; the result is true only when that delete removes at least one row.
     */
    private boolean completeInventoryTask(Task task) {
        // 修改任务状态
        Task completeTask = new Task();
        completeTask.setTaskId(task.getTaskId());
        completeTask.setTaskStatus(WmsTaskStatus.FINISH.getCode());
        completeTask.setFinishTime(new Date());
        taskMapper.executeTask(completeTask);
        // 修改库位
        Location updateLocation = new Location();
        updateLocation.setLocationId(task.getOrigin());
        updateLocation.setLocationStatus(LocationStatus.EMPTY.getCode());
        updateLocation.setVehicleId("");
        locationMapper.modifyLocation(updateLocation);
        // 查询库存
        List<Stock> stocks = stockMapper.selStocksByLocationId(task.getOrigin());
        if (stocks == null || stocks.isEmpty()) {
            log.error("完成盘点出库拉取库存失败，任务：{}，原因：没有找到库存数据", task.toLoggerString());
            return false;
        }
        // 更新订单入库表
        for (Stock stock : stocks) {
            // 只有库存数量大于0的才需要回库
            if (stock.getAvailableNum() > 0) {
                AppOrderIn appOrderIn = new AppOrderIn();
                appOrderIn.setRowId(WmsUtils.generateUUIDString());
                appOrderIn.setGuid(stock.getStockId());
                appOrderIn.setInType(1);
                appOrderIn.setBatchNo(stock.getBatchNo());
                appOrderIn.setVehicleNo(task.getVehicleNo());
                appOrderIn.setGoodsId(stock.getGoodsId());
                appOrderIn.setGoodsNum(BigDecimal.valueOf(stock.getAvailableNum()));
                // The outbound branches fix the warehouse as A; here the stock's own warehouse
                // name is copied.
                appOrderIn.setWareHouse(stock.getWarehouseName());

                // 载具号为空时订单状态为0，否则为2
                if (stock.getVehicleId() == null || stock.getVehicleId().isEmpty()) {
                    appOrderIn.setOrderStatus(OrderInStatusEnum.CREATE.getCode());
                } else {
                    appOrderIn.setOrderStatus(OrderInStatusEnum.BINDING.getCode());
                }

                appOrderIn.setCreateTime(LocalDateTime.now());
                appOrderIn.setUpdateTime(LocalDateTime.now());
                appOrderIn.setCreatePerson("BACK");
                appOrderIn.setRemark("盘点回库");
                int insertResult = appOrderInMapper.insert(appOrderIn);
                if (insertResult > 0) {
                    log.info("盘点回库任务生成成功，任务：{}", task.toLoggerString());
                } else {
                    log.error("盘点回库任务生成失败，任务：{}", task.toLoggerString());
                }
            }
        }

        // 删除库存
        int updateStock = stockMapper.deleteStockWithLocationId(task.getOrigin());
        if (updateStock > 0) {
            log.info("盘点出库完成删除库存成功，任务：{}", task.toLoggerString());
            return true;
        } else {
            // A failed delete returns false without a log line, unlike most failures in this
            // class.
            return false;
        }
    }

    /**
     * Finishes the task, frees the origin, occupies the destination with the task's vehicle and
     * points the vehicle monitoring row at the destination, then lets remark1 pick the stock step.
     * With 带料 the stock at the origin is moved to the destination with status OK and true needs at
     * least one updated row; with 空框 no stock changes and true is returned; any other remark
     * returns false after all location and vehicle writes.
     */
    private boolean completeMoveTask(Task task) {
        // 完成任务
        Task completeTask = new Task();
        completeTask.setTaskId(task.getTaskId());
        completeTask.setTaskStatus(WmsTaskStatus.FINISH.getCode());
        completeTask.setFinishTime(new Date());
        taskMapper.executeTask(completeTask);
        // 修改原位
        Location updateLocation = new Location();
        updateLocation.setLocationId(task.getOrigin());
        updateLocation.setLocationStatus(LocationStatus.EMPTY.getCode());
        updateLocation.setVehicleId("");
        // The origin is cleared before the destination is occupied, and both writes happen
        // whatever remark1 holds.
        locationMapper.modifyLocation(updateLocation);
        // 修改目标位
        Location occupyLocation = new Location();
        occupyLocation.setLocationId(task.getDestination());
        occupyLocation.setLocationStatus(LocationStatus.OCCUPY.getCode());
        occupyLocation.setVehicleId(task.getVehicleNo());
        locationMapper.modifyLocation(occupyLocation);
        // 更新料箱监控中的库位，使用remark判定移库类型
        String moveType = task.getRemark1();
        Vehicle vehicle = new Vehicle();
        vehicle.setCurrentLocation(task.getDestination());
        vehicle.setVehicleId(task.getVehicleNo());
        // This count is only logged and never decides the result, so a 空框 move returns true even
        // when no vehicle row was updated.
        int modifyResult = vehicleMapper.modifyVehicle(vehicle);
        if (modifyResult > 0) {
            log.info("更新料箱监控成功");
        } else {
            log.info("更新料箱监控失败");
        }
        // 库存表中也需要更新
        if (Objects.equals(moveType, "带料")) {
            // One call keyed on the origin rewrites both the location and the status of the stock
            // rows there.
            int updatedLocation = stockMapper.updateLocationAndStatus(task.getOrigin(), task.getDestination(), StockStatus.OK.getCode());
            if (updatedLocation > 0) {
                log.info("移库库位更新成功，任务：{}", task.toLoggerString());
                return true;
            } else {
                log.info("移库库位更新失败，任务：{}", task.toLoggerString());
            }
        } else {
            if (Objects.equals(moveType, "空框")) {
                // 只更新vehicle表
                log.info("空框移库库位更新成功");
                return true;
            }
        }
        return false;
    }

    /**
     * Works like completeTask: a null task or an unresolved type returns false with no writes,
     * otherwise the matching cancel handler decides the result.
     */
    public boolean cancelTask(Task task) {
        if (task == null) {
            return false;
        }
        TaskType taskType = TaskType.getTaskType(task.getTaskType());
        if (taskType == null) {
            return false;
        }
        // The same exhaustive switch as in completeTask, so a new TaskType constant needs a cancel
        // case here too.
        return switch (taskType) {
            case IN -> cancelInTask(task);
            case OUT -> cancelOutTask(task);
            case INVENTORY -> cancelInventoryTask(task);
            case MOVE -> cancelMoveTask(task);
        };
    }

    /**
     * Marks the task cancelled, still stamping a finish time, and empties the destination
     * location. Stock at that destination is set back to OK rather than removed, and the result is
     * true only if at least one stock row was updated, so a destination with no stock yields false
     * after the other two writes.
     */
    private boolean cancelInTask(Task task) {
        // 取消入库任务，修改库位的状态，恢复库存状态
        // 修改任务状态
        Task cancelledTask = new Task();
        cancelledTask.setTaskId(task.getTaskId());
        cancelledTask.setTaskStatus(WmsTaskStatus.CANCEL.getCode());
        cancelledTask.setFinishTime(new Date());
        taskMapper.executeTask(cancelledTask);
        // 修改库位
        Location updateLocation = new Location();
        updateLocation.setLocationId(task.getDestination());
        updateLocation.setLocationStatus(LocationStatus.EMPTY.getCode());
        updateLocation.setVehicleId("");
        locationMapper.modifyLocation(updateLocation);
        // 上架取消，不需要删除库存
        // 修改库存状态为启动
        int updateStock = stockMapper.updateStockStatusWithLocationId(task.getDestination(), StockStatus.OK.getCode());
        if (updateStock > 0) {
            log.info("入库取消更新库存成功，任务：{}", task.toLoggerString());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the task and the stock status change; no location row is touched. Stock is keyed by the
     * task's origin, where the box still stands.
     */
    private boolean cancelOutTask(Task task) {
        // 取消出库任务，恢复库存状态
        // 修改任务状态
        Task cancelledTask = new Task();
        cancelledTask.setTaskId(task.getTaskId());
        cancelledTask.setTaskStatus(WmsTaskStatus.CANCEL.getCode());
        cancelledTask.setFinishTime(new Date());
        taskMapper.executeTask(cancelledTask);

        // 修改库存状态为启动
        int updateStock = stockMapper.updateStockStatusWithLocationId(task.getOrigin(), StockStatus.OK.getCode());
        if (updateStock > 0) {
            log.info("出库取消更新库存成功，任务：{}", task.toLoggerString());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as the outbound cancel: stock at the task's origin goes back to OK and locations
     * stay as they are.
     */
    private boolean cancelInventoryTask(Task task) {
        // 取消盘点出库任务，恢复库存状态
        // 修改任务状态
        Task cancelledTask = new Task();
        cancelledTask.setTaskId(task.getTaskId());
        cancelledTask.setTaskStatus(WmsTaskStatus.CANCEL.getCode());
        cancelledTask.setFinishTime(new Date());
        taskMapper.executeTask(cancelledTask);

        // 修改库存状态为启动
        int updateStock = stockMapper.updateStockStatusWithLocationId(task.getOrigin(), StockStatus.OK.getCode());
        if (updateStock > 0) {
            log.info("盘点出库取消更新库存成功，任务：{}", task.toLoggerString());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks the task cancelled and empties the destination location, leaving the origin location
     * row untouched. Stock is keyed by the origin, the same key completeMoveTask moves stock from,
     * and is set back to OK; true needs at least one updated row, and false comes back without a
     * log line.
     */
    private boolean cancelMoveTask(Task task) {
        // 取消任务
        Task cancelledTask = new Task();
        cancelledTask.setTaskId(task.getTaskId());
        cancelledTask.setTaskStatus(WmsTaskStatus.CANCEL.getCode());
        cancelledTask.setFinishTime(new Date());
        taskMapper.executeTask(cancelledTask);
        // 修改目标位
        Location updateLocation = new Location();
        updateLocation.setLocationId(task.getDestination());
        updateLocation.setLocationStatus(LocationStatus.EMPTY.getCode());
        updateLocation.setVehicleId("");
        locationMapper.modifyLocation(updateLocation);
        // 修改源位库存状态
        // 库存表中也需要更新
        int updatedLocation = stockMapper.updateStockStatusWithLocationId(task.getOrigin(), StockStatus.OK.getCode());
        if (updatedLocation > 0) {
            log.info("移库取消库位状态更新成功，任务：{}", task.toLoggerString());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Spring fills all seven final fields through this constructor, and none of them is reassigned
     * afterwards.
     */
    @Autowired
    public TaskOperation(
            final StockMapper stockMapper,
            final TaskMapper taskMapper,
            final LocationMapper locationMapper,
            final VehicleMapper vehicleMapper,
            final OrderOutMapper orderOutMapper,
            final PartInfoService partInfoService,
            final AppOrderInMapper appOrderInMapper) {
        this.stockMapper = stockMapper;
        this.taskMapper = taskMapper;
        this.locationMapper = locationMapper;
        this.vehicleMapper = vehicleMapper;
        this.orderOutMapper = orderOutMapper;
        this.partInfoService = partInfoService;
        this.appOrderInMapper = appOrderInMapper;
    }
}

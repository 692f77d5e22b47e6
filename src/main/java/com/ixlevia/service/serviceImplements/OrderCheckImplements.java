/*
 * Handles stocktake orders: issueOrderCheck stores a new check record, executeOrderCheck turns
 * that record into one inventory task per in-stock location of a fixed warehouse, and the delete
 * methods remove records. A check must be issued before it can be executed, and its checkId
 * becomes the task group of every task it spawns. The success code differs by method: 1 for issue
 * and execute, 0 for query and the deletes.
 */
package com.ixlevia.service.serviceImplements;

import com.ixlevia.constants.enums.OrderCheckStatusEnum;
import com.ixlevia.constants.enums.StockStatus;
import com.ixlevia.constants.enums.TaskType;
import com.ixlevia.constants.enums.WmsTaskStatus;
import com.ixlevia.entity.common.WmsApiResponse;
import com.ixlevia.entity.dto.orderCheck.queryOrderCheckRequest;
import com.ixlevia.entity.table.OrderCheck;
import com.ixlevia.entity.table.Stock;
import com.ixlevia.entity.table.Task;
import com.ixlevia.mapper.AppOrderInMapper;
import com.ixlevia.mapper.OrderCheckMapper;
import com.ixlevia.mapper.StockMapper;
import com.ixlevia.mapper.TaskMapper;
import com.ixlevia.service.IOrderCheckService;
import com.ixlevia.utils.WmsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderCheckImplements implements IOrderCheckService {
    private final OrderCheckMapper orderCheckMapper;
    private final StockMapper stockMapper;
    private final TaskMapper taskMapper;

    private final AppOrderInMapper appOrderInMapper;

    private static final Logger log = LoggerFactory.getLogger(OrderCheckImplements.class);


    /**
     * The status acts only as a switch, not a filter: any non-empty value returns every row from
     * queryAll, while a null or empty value returns an empty list, both with code 0.
     */
    @Override
    public WmsApiResponse<List<OrderCheck>> queryOrderCheck(queryOrderCheckRequest request) {
        if (request.getOrderStatus() != null && !request.getOrderStatus().isEmpty()) {
            // 查询订单状态不为空，则查询所有记录
            List<OrderCheck> orderChecks = orderCheckMapper.queryAll();
            return new WmsApiResponse<>(0, "查询成功", orderChecks);
        } else {
            return new WmsApiResponse<>(0, "查询成功", new ArrayList<>());
        }
    }

    @Override
    public WmsApiResponse<Object> executeOrderCheck(String recordId) {
        // Only the first matching record is used if several share the recordId.
        List<OrderCheck> orderCheckTask = orderCheckMapper.queryByRecordId(recordId);

        if (orderCheckTask != null && !orderCheckTask.isEmpty()) {
            OrderCheck orderCheck = orderCheckTask.get(0);
            // 查询四向车立体库的在库库存
            List<Task> checkTasks = new ArrayList<>(); // 待创建的任务集合

            Stock queryStock = new Stock();
            queryStock.setWarehouseName("四向车立体库");
            queryStock.setStockStatus(StockStatus.OK.getCode());
            List<Stock> stockList = stockMapper.selStocks(queryStock);

            // Each stock row is checked before its task is built, and any location with unfinished
            // tasks, or a null result from that check, stops the whole request before addTasks
            // runs; the record is then kept.
            if (stockList != null && !stockList.isEmpty()) {
                for (Stock stock : stockList) {
                    List<Task> notCompleteTasks = taskMapper.haveNotCompleteTask(stock.getLocationId());
                    if (notCompleteTasks == null) {
                        return new WmsApiResponse<>(0, String.format("数据库校验任务失败，请稍后再试，库位：%s", stock.getLocationId()), null);
                    } else if (!notCompleteTasks.isEmpty()) {
                        return new WmsApiResponse<>(0, String.format("该库位有任务在执行，请稍后再试，库位：%s", stock.getLocationId()), null);
                    }

                    // The task starts at the stock's location and covers the full real quantity
                    // (operate and total both equal realNum), with destination, user and priority
                    // fixed.
                    Task task = new Task();
                    task.setTaskId(WmsUtils.generateUUIDString());
                    task.setTaskType(TaskType.INVENTORY.getCode());
                    task.setTaskStatus(WmsTaskStatus.NEW.getCode());
                    // Grouping by checkId links every task from this run back to the same check.
                    task.setTaskGroup(orderCheck.getCheckId());
                    task.setOrigin(stock.getLocationId());
                    task.setDestination("111");
                    task.setPickStand("");
                    task.setWeight(0.0);
                    task.setVehicleNo(stock.getVehicleId());
                    task.setCreateTime(new Date());
                    task.setUserName("mes");
                    task.setGoodsId(stock.getGoodsId());
                    task.setGoodsName(stock.getGoodsName());
                    task.setOperateNum(stock.getRealNum());
                    task.setTotalNum(stock.getRealNum());
                    task.setTaskPriority(1);
                    task.setRemark1("盘点出库");
                    checkTasks.add(task);
                }

                int addTasks = taskMapper.addTasks(checkTasks);
                // The batch counts as done only when every task was inserted; for example three
                // stock rows give three tasks, so addTasks must report 3, while a result of 2
                // returns failure and keeps the record.
                if (addTasks == checkTasks.size()) {
                    // 执行成功，将该条记录删除
                    int deleteResult = orderCheckMapper.delete(recordId);
                    if (deleteResult > 0) {
                        log.info("添加任务成功，删除盘点单成功，任务：{}", checkTasks);
                    }
                    return new WmsApiResponse<>(1, "添加成功", null);
                } else {
                    return new WmsApiResponse<>(0, "添加失败", null);
                }
            } else {
                // The message shows the check's own warehouse field, not the warehouse name used
                // in the stock query.
                return new WmsApiResponse<>(0, String.format("该库别没有库存，请稍后再试，库别：%s", orderCheck.getWarehouse()), null);
            }
        } else {
            return new WmsApiResponse<>(0, "该条记录不存在", null);
        }
    }

    /**
     * Here 0 means deleted and 1 covers a null id, no matching row or any exception, with the data
     * field holding true or false to match.
     */
    @Override
    public WmsApiResponse<Object> deleteOrderCheck(String recordId) {
        try {
            if (recordId == null) {
                return new WmsApiResponse<>(1, "执行失败，参数错误", null);
            }

            int deletedResult = orderCheckMapper.delete(recordId);
            if (deletedResult > 0) {
                return new WmsApiResponse<>(0, "删除成功", true);
            } else {
                return new WmsApiResponse<>(1, "订单不存在", false);
            }
        } catch (Exception e) {
            return new WmsApiResponse<>(1, "删除失败", false);
        }


    }

    @Override
    public WmsApiResponse<Object> deleteOrderCheckAll(String remarkReturn) {
        try {

            // Deletion targets rows carrying a fixed remark and does not use the remarkReturn
            // argument; codes follow the same scheme as deleteOrderCheck.
            int deletedResult = appOrderInMapper.deleteByCheckNoGood("盘点回库");
            if (deletedResult > 0) {
                return new WmsApiResponse<>(0, "删除成功", true);
            } else {
                return new WmsApiResponse<>(1, "订单不存在", false);
            }
        } catch (Exception e) {
            return new WmsApiResponse<>(1, "删除失败", false);
        }


    }
    /**
     * recordId and checkId are separate new UUIDs: recordId is the key later passed to
     * executeOrderCheck and the deletes, while checkId becomes the task group. Success returns
     * code 1; an insert of no rows or any exception returns 0.
     */
    @Override
    public WmsApiResponse<Object> issueOrderCheck() {
        try {
            // 生成一条盘点单
            OrderCheck orderCheck = new OrderCheck();
            orderCheck.setRecordId(WmsUtils.generateUUIDString());
            orderCheck.setCheckId(WmsUtils.generateUUIDString());
            orderCheck.setWarehouse("100001");
            orderCheck.setStatus(OrderCheckStatusEnum.CREATED.getCode());
            orderCheck.setCreateTime(new Date());
            int insertOrderCheckResult = orderCheckMapper.insert(orderCheck);
            if (insertOrderCheckResult > 0) {
                return new WmsApiResponse<>(1, "添加成功", true);
            } else {
                return new WmsApiResponse<>(0, "添加失败，请稍后再试", false);
            }
        } catch (Exception e) {
            return new WmsApiResponse<>(0, "生成盘点任务异常", false);
        }
    }

    /**
     * Constructor injection fills all four final mappers.
     */
    @Autowired
    public OrderCheckImplements(final OrderCheckMapper orderCheckMapper, final StockMapper stockMapper, final TaskMapper taskMapper, final AppOrderInMapper appOrderInMapper) {
        this.orderCheckMapper = orderCheckMapper;
        this.stockMapper = stockMapper;
        this.taskMapper = taskMapper;
        this.appOrderInMapper = appOrderInMapper;
    }
}

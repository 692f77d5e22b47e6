/*
 * Exposes two operator endpoints that change warehouse tasks and tell the WCS about the change.
 * changeTaskStatus looks up one task by id, checks the requested status against the task's type
 * and id, and applies the change to the task's whole group. A reset rewrites the group's tasks
 * locally, while a cancel or finish goes through TaskController.receiveTaskResult. Every accepted
 * status is then posted to the WCS, and the transaction is rolled back if the WCS never answers
 * OK. deleteAllKateTasks resets stock records, but only when no outbound task still carries a Kate
 * task id.
 */
package com.ixlevia.controller;

import com.alibaba.fastjson2.JSON;
import com.ixlevia.constants.enums.LocationStatus;
import com.ixlevia.constants.enums.ResponseCode;
import com.ixlevia.constants.enums.TaskType;
import com.ixlevia.constants.enums.UrlEnums;
import com.ixlevia.constants.enums.WcsTaskStatus;
import com.ixlevia.constants.enums.WmsTaskStatus;
import com.ixlevia.entity.app.ResponseEntity;
import com.ixlevia.entity.app.wcs.WmsReceiveTaskResultEntity;
import com.ixlevia.entity.table.Location;
import com.ixlevia.entity.table.Stock;
import com.ixlevia.entity.table.Task;
import com.ixlevia.service.LocationService;
import com.ixlevia.service.StockService;
import com.ixlevia.service.TaskService;
import com.ixlevia.utils.HttpUtils;
import com.ixlevia.utils.StringUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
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
@RequestMapping("/wms/taskDeal")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class TaskDealController extends BaseController {

    private final TaskService taskService;

    /**
     * Used only to read the caller's IP address for the log lines.
     */
    private final HttpServletRequest servletRequest;

    /**
     * Its receiveTaskResult applies a cancel or finish to a task group, taking a result entity
     * that is built here.
     */
    private final TaskController taskController;

    private final StockService stockService;

    /**
     * Used only on a reset that also moves an inbound task to a new destination.
     */
    private final LocationService locationService;

    /**
     * 更改任务状态：重置、取消或完成
     */
    @PostMapping("/changeTaskStatus")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String changeTaskStatus(@RequestBody Task request) {
        logger.info("用户请求更改任务状态，用户名：{}，ip地址：{}", request.getUserName(), HttpUtils.getIpAddr(servletRequest));
        logger.info("请求详细：{}", JSON.toJSONString(request));
        ResponseEntity response = new ResponseEntity();
        try {
            // A missing status is rejected before any task lookup is made, so nothing is read or
            // written.
            if (request.getTaskStatus() == null) {
                logger.error("请选择任务状态");
                response.setCode(ResponseCode.ERROR.getCode());
                response.setMessage("请选择任务状态");
                return JSON.toJSONString(response);
            } else {
                int taskStatusRequest = request.getTaskStatus();
                // Status value posted to the WCS. It stays 0 for a reset and for any requested
                // value other than 0, 1 or 2, which change nothing locally but are still posted.
                int wcsTaskStatusAfter = 0;
                Task taskQuery = new Task();
                taskQuery.setTaskId(request.getTaskId());
                // The query sets only the task id, and the first match is taken as the task to
                // change.
                List<Task> tasks = taskService.selTasks(taskQuery);
                if (tasks.size() == 0) {
                    logger.error("当前任务不存在");
                    response.setCode(ResponseCode.ERROR.getCode());
                    response.setMessage("当前任务不存在");
                    return JSON.toJSONString(response);
                }
                Task currentTask = tasks.get(0);
                String newDestination = "";
                // A destination change is honoured only for inbound tasks, and only when it is
                // non-empty and differs from the current one. It must come with a reset (status
                // 0); with any other status the request is refused before anything is written.
                if (Objects.equals(currentTask.getTaskType(), TaskType.IN.getCode()) && StringUtils.isNotEmpty(request.getDestination())
                        && (!Objects.equals(request.getDestination(), currentTask.getDestination()))) {
                    if (taskStatusRequest == 0) {
                        newDestination = request.getDestination();
                    } else {
                        logger.error("更改库位必须重置任务");
                        response.setCode(ResponseCode.ERROR.getCode());
                        response.setMessage("更改库位必须重置任务");
                        return JSON.toJSONString(response);
                    }
                }
                // Only cancelling is refused for these ids; resetting or finishing them is still
                // allowed.
                if ((currentTask.getTaskId().startsWith("HK")) && (taskStatusRequest == 1)) {
                    logger.error("回库任务不允许取消");
                    response.setCode(ResponseCode.ERROR.getCode());
                    response.setMessage("回库任务不允许取消");
                    return JSON.toJSONString(response);
                }
                // From here on the group id, not the requested task id, identifies the work, both
                // for local updates and for the WCS message.
                String taskGroupId = currentTask.getTaskGroup();
                if (taskStatusRequest == 0) { //改为新建
                    logger.info("任务重置");
                    Task groupTaskQuery = new Task();
                    groupTaskQuery.setTaskGroup(taskGroupId);
                    // Every task in the group is set back to NEW, and given the new destination if
                    // one was accepted, not just the task the caller named.
                    List<Task> groupTasks = taskService.selTasks(groupTaskQuery);
                    for (Task groupTask : groupTasks) {
                        if (StringUtils.isNotEmpty(newDestination)) {
                            groupTask.setDestination(newDestination);
                        }
                        groupTask.setTaskStatus(WmsTaskStatus.NEW.getCode());
                        groupTask.setUserName(request.getUserName());
                        taskService.executeTask(groupTask);
                    }
                    //更新新库位：绑定载具，状态设为空
                    if (Objects.equals(currentTask.getTaskType(), TaskType.IN.getCode()) && StringUtils.isNotEmpty(newDestination)) {
                        Location newLocationQuery = new Location(newDestination);
                        List<Location> newLocations = locationService.selLocations(newLocationQuery);
                        for (Location newLocation : newLocations) {
                            newLocation.setVehicleId(currentTask.getVehicleNo());
                            newLocation.setLocationStatus(LocationStatus.EMPTY.getCode());
                            locationService.modifyLocation(newLocation);
                            // Only the first location returned for the destination is updated.
                            break;
                        }
                    }
                } else if (taskStatusRequest == 1) { //改为取消
                    logger.info("任务取消");
                    WmsReceiveTaskResultEntity sendToWmsRequest = new WmsReceiveTaskResultEntity();
                    sendToWmsRequest.setTaskId(taskGroupId);
                    sendToWmsRequest.setTaskStatus(WcsTaskStatus.CANCEL.getCode());
                    sendToWmsRequest.setVehicleNo(currentTask.getVehicleNo());
                    sendToWmsRequest.setDestination(currentTask.getDestination());
                    // The local cancel uses the group id and the current task's vehicle and
                    // destination, and 999 is what the WCS is then sent.
                    taskController.receiveTaskResult(sendToWmsRequest);
                    wcsTaskStatusAfter = 999;
                } else if (taskStatusRequest == 2) { //改为完成
                    logger.info("任务完成");
                    WmsReceiveTaskResultEntity sendToWmsRequest = new WmsReceiveTaskResultEntity();
                    sendToWmsRequest.setTaskId(taskGroupId);
                    sendToWmsRequest.setTaskStatus(WcsTaskStatus.FINISH.getCode());
                    sendToWmsRequest.setVehicleNo(currentTask.getVehicleNo());
                    sendToWmsRequest.setDestination(currentTask.getDestination());
                    taskController.receiveTaskResult(sendToWmsRequest);
                    // Same as the cancel path with FINISH, and 3 is what the WCS is sent.
                    wcsTaskStatusAfter = 3;
                }
                // Built for every status that reaches this point. The destination is filled in
                // only when a reset moved the task, so a plain reset posts status 0 with no
                // destination.
                WmsReceiveTaskResultEntity sendToWcsRequest = new WmsReceiveTaskResultEntity();
                sendToWcsRequest.setTaskId(taskGroupId);
                sendToWcsRequest.setTaskStatus(wcsTaskStatusAfter);
                if (StringUtils.isNotEmpty(newDestination)) {
                    sendToWcsRequest.setDestination(newDestination);
                }
                boolean wcsAccepted = false;
                // Up to five attempts, stopping at the first reply whose code equals OK. A reply
                // with any other code counts as a failed attempt.
                for (int i = 0; i < 5; i++) {
                    ResponseEntity wcsResponse = JSON.parseObject(HttpUtils.sendHttpPostWithoutToken(UrlEnums.URL_WMS_TO_WCS_CHANGE_TASK.getValue(),
                            JSON.toJSONString(sendToWcsRequest)), ResponseEntity.class);
                    logger.info("向WCS反馈任务状态变更");
                    if (Objects.equals(wcsResponse.getCode(), ResponseCode.OK.getCode())) {
                        wcsAccepted = true;
                        break;
                    }
                }
                if (!wcsAccepted) {
                    // The local changes above are made before the WCS is asked. Marking the
                    // transaction rollback-only undoes them when the WCS refuses, while the caller
                    // still gets a normal JSON error.
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    logger.error("WCS未接受任务状态变更");
                    response.setCode(ResponseCode.ERROR.getCode());
                    response.setMessage("WCS未接受任务状态变更");
                    return JSON.toJSONString(response);
                }
            }
            logger.info("更新任务状态成功");
            response.setCode(ResponseCode.OK.getCode());
            response.setMessage("更新任务状态成功");
            return JSON.toJSONString(response);
        } catch (Exception e) {
            // The exception is swallowed so an error response can be returned, so rollback has to
            // be requested explicitly here or the partial updates would be committed.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.error("发生异常{}", e.getMessage());
            response.setCode(ResponseCode.ERROR.getCode());
            response.setMessage("发生异常" + e.getMessage());
            return JSON.toJSONString(response);
        }
    }

    /**
     * 删除配料任务清单，存在未完成的卡特任务时不允许删除
     */
    @PostMapping("/deleteAllKateTasks")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String deleteAllKateTasks(@RequestBody Task request) {
        logger.info("用户请求删除配料任务清单，包括配件、合件、紧急件，用户名：{}，ip地址：{}", request.getUserName(), HttpUtils.getIpAddr(servletRequest));
        ResponseEntity response = new ResponseEntity();
        try {
            Task taskQuery = new Task();
            taskQuery.setTaskType(TaskType.OUT.getCode());
            // The query sets only the task type, so every outbound task is checked, whatever its
            // status.
            List<Task> tasks = taskService.selTasks(taskQuery);
            for (Task task : tasks) {
                // A single outbound task with a non-empty Kate task id blocks the whole reset.
                if (StringUtils.isNotEmpty(task.getKateTaskId())) {
                    logger.error("卡特任务未做完，不允许删除");
                    response.setCode(ResponseCode.ERROR.getCode());
                    response.setMessage("卡特任务未做完，不允许删除");
                    return JSON.toJSONString(response);
                }
            }
            // resetStock is given a Stock with no fields set, and its effect is decided inside the
            // stock service.
            stockService.resetStock(new Stock());
            logger.info("删除任务清单成功");
            response.setCode(ResponseCode.OK.getCode());
            response.setMessage("删除任务清单成功");
            return JSON.toJSONString(response);
        } catch (Exception e) {
            // Same rollback-then-respond pattern as changeTaskStatus, so a failure partway through
            // resetStock commits nothing.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.error("发生异常{}", e.getMessage());
            response.setCode(ResponseCode.ERROR.getCode());
            response.setMessage("发生异常" + e.getMessage());
            return JSON.toJSONString(response);
        }
    }

}

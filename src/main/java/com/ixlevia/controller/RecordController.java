/*
 * Serves the paged task-record query under /wms/record. getTaskRecords logs the caller's address
 * and the request body, copies three filter fields from the request's param into a fresh Task,
 * arms PageHelper with the requested page and runs the service query. It then wraps the result in
 * PageInfo and returns the page rows and overall total as a JSON string.
 */
package com.ixlevia.controller;

import com.alibaba.fastjson2.JSON;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.ixlevia.constants.enums.ResponseCode;
import com.ixlevia.entity.page.PageDomain;
import com.ixlevia.entity.page.TableRequest;
import com.ixlevia.entity.page.TableResponse;
import com.ixlevia.entity.table.Task;
import com.ixlevia.service.TaskRecordService;
import com.ixlevia.utils.HttpUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@CrossOrigin
@RequestMapping("/wms/record")
public class RecordController extends BaseController {

    private final TaskRecordService taskRecordService;

    /**
     * Spring injects a proxy that resolves to the request currently being handled, so this
     * singleton controller can read each caller's address.
     */
    private final HttpServletRequest servletRequest;

    @PostMapping("/getTaskRecords")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String getTaskRecords(@RequestBody TableRequest<Task, String> tableRequest) {
        logger.info("请求的ip地址：{}", HttpUtils.getIpAddr(servletRequest));
        logger.info("接收到查询任务记录请求：{}", JSON.toJSONString(tableRequest));

        TableResponse tblResp = new TableResponse();
        // A missing body, page block or param block gives an ERROR reply instead of an exception.
        if(tableRequest != null && tableRequest.getPage() != null && tableRequest.getParam() != null) {
            PageDomain pageRequest = tableRequest.getPage();
            // An empty order string adds no ORDER BY, so rows come back in whatever order the
            // query itself gives.
            String orderByStr = "";

            // Only task type, goods id and vehicle number are copied, so other Task fields sent by
            // the client do not narrow the search.
            Task taskRecordQuery = new Task();
            taskRecordQuery.setTaskType(tableRequest.getParam().getTaskType());
            taskRecordQuery.setGoodsId(tableRequest.getParam().getGoodsId());
            taskRecordQuery.setVehicleNo(tableRequest.getParam().getVehicleNo());
            // PageHelper holds the page setting per thread and applies it only to the next MyBatis
            // query, so startPage must stay directly before selTasks; e.g. page 2 with size 10
            // returns rows 11 to 20.
            PageHelper.startPage(pageRequest.getPageNum(), pageRequest.getPageSize(), orderByStr);
            List<Task> records = taskRecordService.selTasks(taskRecordQuery);
            // PageInfo reads the total row count that PageHelper attached to the returned list,
            // which is the figure the table uses for its pager.
            PageInfo<Task> taskRecordPageInfo = new PageInfo<>(records);
            tblResp.setCode(ResponseCode.OK.getCode());
            tblResp.setMessage("查询任务记录成功！");
            tblResp.setRows(taskRecordPageInfo.getList());
            tblResp.setTotal(taskRecordPageInfo.getTotal());
            return JSON.toJSONString(tblResp);
        } else {
            tblResp.setCode(ResponseCode.ERROR.getCode());
            tblResp.setMessage("请求数据为空，无法处理！");
            logger.error("请求数据为空，无法处理！");
        }
        return JSON.toJSONString(tblResp);
    }

    @Autowired
    public RecordController(final TaskRecordService taskRecordService, final HttpServletRequest servletRequest) {
        this.taskRecordService = taskRecordService;
        this.servletRequest = servletRequest;
    }
}

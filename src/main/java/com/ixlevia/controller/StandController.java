/*
 * Exposes stand lookups and edits under /wms/stand. getAllStands turns a numeric type from the
 * body into allow-in and allow-out filter flags and returns the matching Stand list directly.
 * getStands returns a paged table through PageHelper and PageInfo. updateStandInfo writes one
 * stand inside a transaction and answers with a ResponseEntity string holding either a success
 * message or the exception message.
 */
package com.ixlevia.controller;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.ixlevia.constants.enums.ResponseCode;
import com.ixlevia.entity.app.ResponseEntity;
import com.ixlevia.entity.page.PageDomain;
import com.ixlevia.entity.page.TableRequest;
import com.ixlevia.entity.page.TableResponse;
import com.ixlevia.entity.table.Stand;
import com.ixlevia.service.StandService;
import com.ixlevia.utils.HttpUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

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
@RequestMapping("/wms/stand")
public class StandController extends BaseController{

    private final StandService standService;

    private final HttpServletRequest servletRequest;

    @PostMapping("/getAllStands")
    @ResponseBody
    public List<Stand> getAllStands(@RequestBody JSONObject type) {
        logger.info("查询站台{}", JSON.toJSONString(type));
        int type_int = type.getIntValue("type");
        Stand query = new Stand();
        if(type_int == 1) {
            query.setAllowIn(1);
        }
        else if(type_int == 2) {
            query.setAllowOut(1);
        }
        else if(type_int == 3) {
            query.setAllowIn(1);
            query.setAllowOut(1);
        }
        return standService.selStands(query);
    }

    @PostMapping("/updateStandInfo")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String updateStandInfo(@RequestBody Stand stand) {
        ResponseEntity rsp = new ResponseEntity();
        try {
            standService.modifyStand(stand);
        } catch (Exception e) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.info("更新站台信息发生错误：{}", e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }

        // This success line is reached only when modifyStand returned without throwing.
        logger.info("更新站台信息成功：{}", stand.toLoggerString());
        rsp.setCode(ResponseCode.OK.getCode());
        rsp.setMessage("更新站台信息成功");
        return JSON.toJSONString(rsp);
    }

    @PostMapping("/getStands")
    @ResponseBody
    public String getStands(@RequestBody TableRequest<Stand, String> tableRequest) {
        logger.info("请求的ip地址：{}", HttpUtils.getIpAddr(servletRequest));
        logger.info("接收到查询库存请求：{}", JSON.toJSONString(tableRequest));

        TableResponse tblResp = new TableResponse();
        // Only the page block is required; the param Stand, null or not, is handed to selStands
        // unchanged as the filter.
        if(tableRequest != null && tableRequest.getPage() != null) {
            PageDomain pageRequest = tableRequest.getPage();
            String orderByStr = "";

            // startPage binds paging to the next query on this thread, so it must immediately
            // precede selStands; the empty order string leaves the query's own ordering.
            PageHelper.startPage(pageRequest.getPageNum(), pageRequest.getPageSize(), orderByStr);
            List<Stand> stands = standService.selStands(tableRequest.getParam());
            PageInfo<Stand> standPageInfo = new PageInfo<>(stands);
            tblResp.setCode(ResponseCode.OK.getCode());
            tblResp.setMessage("查询库存成功！");
            tblResp.setRows(standPageInfo.getList());
            tblResp.setTotal(standPageInfo.getTotal());
            // The page number and size logged are the ones PageInfo reports for the page actually
            // returned.
            logger.info("查询库存成功，总数：{}，当前页：{}，当前页数量：{}", standPageInfo.getTotal(), standPageInfo.getPageNum(),
                    standPageInfo.getPageSize());
            return JSON.toJSONString(tblResp);
        } else {
            tblResp.setCode(ResponseCode.ERROR.getCode());
            tblResp.setMessage("请求数据为空，无法处理！");
            logger.error("请求数据为空，无法处理！");
        }
        return JSON.toJSONString(tblResp);
    }

    @Autowired
    public StandController(final StandService standService, final HttpServletRequest servletRequest) {
        this.standService = standService;
        this.servletRequest = servletRequest;
    }
}

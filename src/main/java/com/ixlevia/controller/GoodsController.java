/*
 * Spring MVC controller that serves the part-information and goods endpoints under /wms/goods and
 * returns every result as a JSON string built with fastjson2. Each handler checks its input, calls
 * PartInfoService or GoodsService, and puts the outcome into a TableResponse or ResponseEntity.
 * Failures come back as JSON with the ERROR code instead of being rethrown. Every handler except
 * getPartInfo runs in a REPEATABLE_READ transaction. Because their catch blocks swallow the
 * exception, they mark the transaction rollback-only by hand. The constructor injects the two
 * services and the request, which is used only for logging the caller's IP address.
 */
package com.ixlevia.controller;

import com.alibaba.fastjson2.JSON;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.ixlevia.constants.enums.ResponseCode;
import com.ixlevia.entity.app.ResponseEntity;
import com.ixlevia.entity.page.PageDomain;
import com.ixlevia.entity.page.TableRequest;
import com.ixlevia.entity.page.TableResponse;
import com.ixlevia.entity.table.Goods;
import com.ixlevia.entity.table.PartInfo;
import com.ixlevia.service.GoodsService;
import com.ixlevia.service.PartInfoService;
import com.ixlevia.utils.HttpUtils;
import com.ixlevia.utils.StringUtils;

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
@RequestMapping("/wms/goods")
public class GoodsController extends BaseController {
    private final GoodsService goodsService;

    private final PartInfoService partInfoService;

    /**
     * Read only by HttpUtils.getIpAddr for logging. Spring injects a proxy that resolves to the
     * request currently being handled, so one controller instance can serve concurrent calls.
     */
    private final HttpServletRequest servletRequest;

    /**
     * 查询零件信息
     * @param tableRequest 条件
     * @return 零件信息列表
     */
    @PostMapping(value = "/getPartInfo")
    @ResponseBody
    public String getPartInfo(@RequestBody TableRequest<PartInfo, String> tableRequest) {
        logger.info("请求的ip地址：{}", HttpUtils.getIpAddr(servletRequest));
        logger.info("接收到查询零件数据请求：{}", JSON.toJSONString(tableRequest));
        TableResponse tblResp = new TableResponse();
        // Returning here means startPage is never called, so no pagination setting is left waiting
        // on this thread for some later query.
        if(tableRequest == null || tableRequest.getPage() == null){
            tblResp.setCode(ResponseCode.ERROR.getCode());
            tblResp.setMessage("请求数据为空，无法处理！");
            logger.error("请求数据为空，无法处理！");
            return JSON.toJSONString(tblResp);
        }
        PageDomain pageRequest = tableRequest.getPage();
        // The sort order is fixed by the server; the request cannot change it.
        String orderByStr = "material asc";
        // PageHelper keeps these settings on the current thread and applies them only to the next
        // query, so selParts must be the very next database call. For example, pageNum 2 with
        // pageSize 10 returns rows 11 to 20 in material order.
        PageHelper.startPage(pageRequest.getPageNum(), pageRequest.getPageSize(), orderByStr);
        List<PartInfo> parts = partInfoService.selParts(tableRequest.getParam());
        // PageInfo reads the total row count that PageHelper attached to the returned list, so
        // total is the full match count, not just the size of this page.
        PageInfo<PartInfo> partPageInfo = new PageInfo<>(parts);
        tblResp.setCode(ResponseCode.OK.getCode());
        tblResp.setMessage("查询零件信息成功！");
        tblResp.setRows(partPageInfo.getList());
        tblResp.setTotal(partPageInfo.getTotal());
        return JSON.toJSONString(tblResp);
    }
    /**
     * 更新零件信息
     * @param partInfo 零件信息
     * @return 更新状态
     */
    @PostMapping(value = "/updatePartInfo")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String updatePartInfo(@RequestBody PartInfo partInfo) {
        logger.info("请求的ip地址：{}", HttpUtils.getIpAddr(servletRequest));
        logger.info("接收到更新零件信息请求：{}", JSON.toJSONString(partInfo));
        ResponseEntity rsp = new ResponseEntity();
        try {
            // A null body makes this line throw inside the try, so it is reported through the
            // catch branch rather than this one.
            if (StringUtils.isEmpty(partInfo.getMaterial())) {
                logger.error("请求零件号为空");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("请求零件号为空");
                // This early return writes nothing, so the transaction commits with no changes.
                return JSON.toJSONString(rsp);
            }
            partInfoService.modifyPart(partInfo);
        } catch (Exception e) {
            // The exception is caught here, so the transactional proxy sees a normal return.
            // Without this call, any writes made by modifyPart before the failure would be
            // committed.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.info("发生异常：{}", e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }
        rsp.setCode(ResponseCode.OK.getCode());
        rsp.setMessage("更新零件信息成功");
        return JSON.toJSONString(rsp);
    }
    @PostMapping(value = "/updateGoodsInfo")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String updateGoodsInfo(@RequestBody Goods goods) {
        ResponseEntity rsp = new ResponseEntity();
        try {
            // The body is passed on without any checks here; rejecting bad data is left to
            // modifyGoods or the database, and any exception it raises rolls the transaction back.
            goodsService.modifyGoods(goods);
        } catch (Exception e) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.info("更新物料信息发生错误：{}", e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }
        // Logged only after the update returns without an exception.
        logger.info("更新物料信息成功：{}", goods.toLoggerString());
        rsp.setCode(ResponseCode.OK.getCode());
        rsp.setMessage("更新物料信息成功");
        return JSON.toJSONString(rsp);
    }

    /**
     * 根据零件号查询零件型号名称
     * @param partInfo 零件信息
     * @return 响应
     */
    @PostMapping(value = "/queryPartInfoByPartNo")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String queryPartInfoByPartNo(@RequestBody PartInfo partInfo) {
        logger.info("前台查询零件数据");
        ResponseEntity rsp = new ResponseEntity();
        // Unlike the update handlers, a null body is caught here before the try, so it gets the
        // parameter-empty message instead of an exception message.
        if (partInfo == null || StringUtils.isEmpty(partInfo.getMaterial())) {
            logger.info("请求查询的参数为空");
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage("请求查询的参数为空");
            return JSON.toJSONString(rsp);
        }
        try {
            // Expects a single record for the part number; a null result is treated as not found.
            PartInfo partInfoNeed = partInfoService.selPartByPartNo(partInfo.getMaterial());
            if (partInfoNeed == null) {
                logger.info("查询零件信息发生错误，零件号：{}", partInfo.getMaterial());
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("查询的零件信息为空");
                return JSON.toJSONString(rsp);
            }
            // The single PartInfo object becomes the response payload.
            rsp.setReturnData(partInfoNeed);
        } catch (Exception e) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.info("查询零件信息发生错误：{}", e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }
        logger.info("查询零件信息成功");
        rsp.setCode(ResponseCode.OK.getCode());
        rsp.setMessage("查询零件信息成功");
        return JSON.toJSONString(rsp);
    }

    /**
     * 根据零件号查询零件型号名称
     * @param partInfo 零件信息
     * @return 响应
     */
    @PostMapping(value = "/queryPartNo")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String queryPartNo(@RequestBody PartInfo partInfo) {
        logger.info("前台查询零件数据");
        ResponseEntity rsp = new ResponseEntity();
        if (partInfo == null || StringUtils.isEmpty(partInfo.getMaterial())) {
            logger.info("请求查询的参数为空");
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage("请求查询的参数为空");
            return JSON.toJSONString(rsp);
        }
        try {
            // A fresh query object carries only the part number, so other fields sent by the
            // client cannot narrow the search.
            PartInfo query = new PartInfo();
            query.setMaterial(partInfo.getMaterial());
            // No startPage call precedes this query, so the whole matching list comes back
            // unpaged.
            List<PartInfo> partInfoNeed = partInfoService.selParts(query);
            // An empty list is reported as an error, so callers never receive an OK response with
            // an empty payload.
            if (partInfoNeed.size() == 0) {
                logger.info("查询零件信息发生错误，零件号：{}", partInfo.getMaterial());
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("查询的零件信息为空");
                return JSON.toJSONString(rsp);
            }
            // Unlike queryPartInfoByPartNo, the payload here is the list, even when it holds a
            // single part.
            rsp.setReturnData(partInfoNeed);
        } catch (Exception e) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.info("查询零件信息发生错误：{}", e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }
        logger.info("查询零件信息成功");
        rsp.setCode(ResponseCode.OK.getCode());
        rsp.setMessage("查询零件信息成功");
        return JSON.toJSONString(rsp);
    }

    /**
     * 删除零件信息
     * @param partInfo 请求删除零件的信息
     * @return 删除结果
     */
    @PostMapping(value = "/deletePartInfo")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String deletePartInfo(@RequestBody PartInfo partInfo) {
        logger.info("请求的ip地址：{}", HttpUtils.getIpAddr(servletRequest));
        logger.info("接收到更新料箱信息请求：{}", JSON.toJSONString(partInfo));
        ResponseEntity rsp = new ResponseEntity();
        try {
            if (StringUtils.isEmpty(partInfo.getMaterial())) {
                logger.error("请求删除的零件号为空");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("请求删除的零件号为空");
                return JSON.toJSONString(rsp);
            }
            // Only the part number from the body is used; any other fields in the request are
            // ignored.
            partInfoService.deletePartByPartNo(partInfo.getMaterial());
        } catch (Exception e) {
            // As in the other handlers, this rolls back a partial delete because the exception
            // does not reach the transaction interceptor.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.info("发生异常：{}", e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }
        rsp.setCode(ResponseCode.OK.getCode());
        rsp.setMessage("删除零件信息成功");
        return JSON.toJSONString(rsp);
    }

    /**
     * Constructor injection lets all three fields be final and set once before any request is
     * handled.
     */
    @Autowired
    public GoodsController(final GoodsService goodsService, final PartInfoService partInfoService, final HttpServletRequest servletRequest) {
        this.goodsService = goodsService;
        this.partInfoService = partInfoService;
        this.servletRequest = servletRequest;
    }
}

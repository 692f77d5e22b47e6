/*
 * HTTP endpoints under /wms/config for reading and changing system configuration through
 * ConfigService. getConfigs hands the service's list straight back for Spring to serialize.
 * updateConfig runs in a repeatable-read transaction and answers with a fastjson string of a
 * ResponseEntity carrying an OK or ERROR code and a message.
 */
package com.ixlevia.controller;

import com.alibaba.fastjson2.JSON;
import com.ixlevia.constants.enums.ResponseCode;
import com.ixlevia.entity.app.ResponseEntity;
import com.ixlevia.entity.table.Config;
import com.ixlevia.service.ConfigService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 系统配置相关接口
 */
@Controller
@CrossOrigin
@RequestMapping("/wms/config")
public class ConfigController extends BaseController {

    private final ConfigService configService;

    private final HttpServletRequest servletRequest;

    /**
     * 查询系统配置
     *
     * @return 配置列表
     */
    @GetMapping("/getConfigs")
    @ResponseBody
    public List<Config> getConfigs() {

        logger.info("查询系统配置");

        // The list is returned as is, without the ResponseEntity wrapper that updateConfig uses.
        return configService.selectConfigs("");
    }

    /**
     * 更新系统配置
     *
     * @return json数据
     */
    @PostMapping("/updateConfig")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String updateConfig(@RequestBody Config config) {

        logger.info("更新系统配置，{}：{}", config.getConfigName(), config.getConfigValue());

        ResponseEntity rsp = new ResponseEntity();

        // The exception is caught here, so it never reaches the transaction proxy, which would
        // then commit. Marking the transaction rollback-only undoes whatever updateConfig wrote
        // while this method still returns a normal error response.
        try {
            configService.updateConfig(config);
        } catch (Exception e) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            // Only the exception message is logged, at info level, with no stack trace.
            logger.info("更新系统配置错误：{}", e.getMessage());

            rsp.setCode(ResponseCode.ERROR.getCode());
            // The caller sees the raw exception message, which may be null.
            rsp.setMessage(e.getMessage());

            return JSON.toJSONString(rsp);
        }

        rsp.setCode(ResponseCode.OK.getCode());
        rsp.setMessage("更新系统配置成功！");

        return JSON.toJSONString(rsp);
    }

    @Autowired
    public ConfigController(final ConfigService configService,
                            final HttpServletRequest servletRequest) {
        this.configService = configService;
        this.servletRequest = servletRequest;
    }
}

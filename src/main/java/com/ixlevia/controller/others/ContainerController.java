/*
 * Exposes two JSON endpoints under /api/container. Each forwards its validated request body to
 * ContainerService and returns that service's response unchanged, logging both the request and the
 * response as JSON. createInstoreTask turns any exception into a CreateInstoreTaskResponse with
 * code "400" and a fixed message. taskStateNotice has no catch, so its exceptions propagate to
 * Spring's error handling.
 */
package com.ixlevia.controller.others;

import com.alibaba.fastjson2.JSON;
import com.ixlevia.controller.BaseController;
import com.ixlevia.entity.app.container.ContainerApiLocalResponse;
import com.ixlevia.entity.app.container.CreateInstoreTaskRequest;
import com.ixlevia.entity.app.container.CreateInstoreTaskResponse;
import com.ixlevia.entity.app.container.TaskStateNoticeRequest;
import com.ixlevia.service.ContainerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping(value = {"/api/container"})
public class ContainerController extends BaseController{

    private final static Logger log = LoggerFactory.getLogger(ContainerController.class);


    private final ContainerService containerService;

    @PostMapping(value = {"/createInstoreTask"})
    public CreateInstoreTaskResponse createInstoreTask(@RequestBody @Validated CreateInstoreTaskRequest request){
        try{
            log.info("四向车扫码入库请求：{}",JSON.toJSONString(request));
            CreateInstoreTaskResponse instoreTask = containerService.createInstoreTask(request);
            log.info("四向车扫码入库信息返回：{}",JSON.toJSONString(instoreTask));
            return instoreTask;
        }catch (Exception e){
            // Only a fixed message is logged here; the caught exception and its stack trace are
            // not recorded.
            log.info("四向车扫码入库失败，出现异常，请稍后再试");
            return new CreateInstoreTaskResponse("400"
                    ,"四向车扫码入库异常,请稍后再试");

        }
    }

    @PostMapping(value = {"/taskStateNotice"})
    public ContainerApiLocalResponse taskStateNotice(@RequestBody @Validated TaskStateNoticeRequest request){
        log.info("四向车任务状态通知请求：{}",JSON.toJSONString(request));
        // Any exception from the service leaves this method unhandled and is reported by Spring
        // instead of as a ContainerApiLocalResponse.
        ContainerApiLocalResponse containerApiLocalResponse = containerService.taskStateNotice(request);
        log.info("四向车任务状态通知信息返回：{}",JSON.toJSONString(containerApiLocalResponse));
        return containerApiLocalResponse;
    }

    // Constructor injection sets the final service field, and it is the only constructor.
    @Autowired
    public ContainerController(final ContainerService containerService) {
        this.containerService = containerService;
    }
}

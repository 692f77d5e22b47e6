package com.ixlevia.service;

import com.ixlevia.entity.app.container.ContainerApiLocalResponse;
import com.ixlevia.entity.app.container.CreateInstoreTaskRequest;
import com.ixlevia.entity.app.container.CreateInstoreTaskResponse;
import com.ixlevia.entity.app.container.TaskStateNoticeRequest;

/**
 * @FileName ContainerService.java
 * @Description container相关接口
 */
public interface ContainerService {
    /**
     * 创建入库任务
     */
    CreateInstoreTaskResponse createInstoreTask(CreateInstoreTaskRequest request);

    /**
     * 任务状态通知（入库、小车故障）
     */
    ContainerApiLocalResponse taskStateNotice(TaskStateNoticeRequest request);
}

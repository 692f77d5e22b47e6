/*
 * Task status passed between this service and the WCS in both directions: task id, status code,
 * carrier and destination, plus the BaseEntity fields.
 */
package com.ixlevia.entity.app.wcs;

import com.ixlevia.entity.BaseEntity;

import lombok.Data;

/**
 * WCS任务反馈，也用于向WCS发送任务状态变更
 */
@Data
public class WmsReceiveTaskResultEntity extends BaseEntity {
    private String taskId;
    private Integer taskStatus;
    private String vehicleNo;
    private String destination;
}

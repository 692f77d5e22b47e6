/*
 * Task row shared by the live task table and the task record table. The fields annotated with
 * ExcelExport form the task export sheet, and the export test expects its header to begin with the
 * task id and then the task type.
 */
package com.ixlevia.entity.table;

import com.ixlevia.entity.BaseEntity;
import com.ixlevia.utils.excel.ExcelExport;

import java.util.Date;

import lombok.Data;

/**
 * 任务表，任务记录表共用
 */
@Data
public class Task extends BaseEntity {
    @ExcelExport("任务号")
    private String taskId;
    /**
     * Exported as the raw integer code listed in TaskType, not its display name. The exporter
     * writes any Number as a numeric cell.
     */
    @ExcelExport("任务类型")
    private Integer taskType;
    @ExcelExport("任务状态")
    private Integer taskStatus;
    // 任务组，同组任务一起反馈
    private String taskGroup;
    // 任务优先级
    private Integer taskPriority;
    @ExcelExport("起点")
    private String origin;
    @ExcelExport("终点")
    private String destination;
    // 拣选站台
    private String pickStand;
    // 重量
    private Double weight;
    @ExcelExport("载具号")
    private String vehicleNo;
    // 载具尺寸
    private Integer vehicleSize;
    @ExcelExport("物料号")
    private String goodsId;
    @ExcelExport("物料名称")
    private String goodsName;
    @ExcelExport("操作数量")
    private Integer operateNum;
    @ExcelExport("总数量")
    private Integer totalNum;
    @ExcelExport("生产日期")
    private Date productionDate;
    @ExcelExport("过期日期")
    private Date expirationDate;
    @ExcelExport("操作人")
    private String userName;
    @ExcelExport("创建时间")
    private Date createTime;
    @ExcelExport("完成时间")
    private Date finishTime;
    // 备注
    private String remark1;
    // 卡特任务号
    private String kateTaskId;
}

package com.ixlevia.mapper;

import com.ixlevia.entity.table.Task;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * @FileName TaskRecordMapper.java
 */
@Mapper
public interface TaskRecordMapper {

    // 查询任务
    List<Task> selTasks(Task task);

    // 插入任务
    int addTask(Task task);

    //  执行任务
    int executeTask(Task task);

    // 删除任务
    int deleteTask(String id);

    //定期删除任务历史记录
    int deleteTaskRecordRegularly();
}

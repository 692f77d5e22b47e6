/*
 * Delegates task-record operations to the task-record mapper. It works on the same Task type as
 * the live task service but through a separate mapper. Each method returns the mapper's result
 * unchanged, and deleteTaskRecordRegularly takes no arguments, so the mapper alone decides which
 * records it clears.
 */
package com.ixlevia.service.serviceImplements;

import com.ixlevia.entity.table.Task;
import com.ixlevia.mapper.TaskRecordMapper;
import com.ixlevia.service.TaskRecordService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskRecordServiceImplements implements TaskRecordService {
    private final TaskRecordMapper taskRecordMapper;

    @Autowired
    public TaskRecordServiceImplements(TaskRecordMapper taskRecordMapper) {
        this.taskRecordMapper = taskRecordMapper;
    }

    @Override
    public List<Task> selTasks(Task taskRecord) {
        return taskRecordMapper.selTasks(taskRecord);
    }

    @Override
    public int addTask(Task taskRecord) {
        return taskRecordMapper.addTask(taskRecord);
    }

    @Override
    public int executeTask(Task taskRecord) {
        return taskRecordMapper.executeTask(taskRecord);
    }

    @Override
    public int deleteTask(String taskId) {
        return taskRecordMapper.deleteTask(taskId);

    }

    @Override
    public int deleteTaskRecordRegularly() {
        return taskRecordMapper.deleteTaskRecordRegularly();
    }

}

/*
 * Service contract for task history with the same five signatures as the task record mapper,
 * including a periodic cleanup that returns a count.
 */
package com.ixlevia.service;

import com.ixlevia.entity.table.Task;

import java.util.List;

/**
 * @FileName TaskRecordService.java
 */
public interface TaskRecordService {
    List<Task> selTasks(Task task);

    int addTask(Task task);

    int executeTask(Task task);

    int deleteTask(String id);

    int deleteTaskRecordRegularly();
}

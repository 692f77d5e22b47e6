/*
 * Service contract for live tasks: example and task-id queries plus single insert, execute and
 * delete, each write returning an int.
 */
package com.ixlevia.service;

import com.ixlevia.entity.table.Task;

import java.util.List;

/**
 * @FileName TaskService.java
 */
public interface TaskService {

    List<Task> selTasks(Task task);

    int addTask(Task task);

    List<Task> selTasksByTaskId(Task task);

    int executeTask(Task task);

    int deleteTask(String id);
}

/*
 * Forwards task lookups, inserts, execution updates and deletes to the task mapper without added
 * checks. The outbound-order service writes its tasks through the same mapper's batch insert
 * rather than through this service, so both paths reach the same task data.
 */
package com.ixlevia.service.serviceImplements;

import com.ixlevia.entity.table.Task;
import com.ixlevia.mapper.TaskMapper;
import com.ixlevia.service.TaskService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskServiceImplements implements TaskService {
    private final TaskMapper taskMapper;

    @Autowired
    public TaskServiceImplements(TaskMapper taskMapper) {
        this.taskMapper = taskMapper;
    }

    @Override
    public List<Task> selTasks(Task task) {
        return taskMapper.selTasks(task);
    }

    @Override
    public int addTask(Task task) {
        return taskMapper.addTask(task);
    }

    @Override
    public List<Task> selTasksByTaskId(Task task) {
        return taskMapper.selTasksByTaskId(task);
    }

    @Override
    public int executeTask(Task task) {
        return taskMapper.executeTask(task);
    }

    @Override
    public int deleteTask(String taskId) {
        return taskMapper.deleteTask(taskId);
    }

}

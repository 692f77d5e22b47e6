/*
 * MyBatis mapper for live tasks: queries by example or by task id, single and list inserts, and
 * execute and delete calls returning affected row counts.
 */
package com.ixlevia.mapper;

import com.ixlevia.entity.table.Task;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * @FileName TaskMapper.java
 */
@Mapper
public interface TaskMapper {

    // 查询任务
    List<Task> selTasks(Task task);

    List<Task> selTasksByTaskId(Task task);

    // 插入任务
    int addTask(Task task);

    // 插入多个任务
    int addTasks(List<Task> tasks);

    //  执行任务
    int executeTask(Task task);

    // 删除任务
    int deleteTask(String id);

    //查询该小车还有没有未完成的任务
    List<Task> haveNotCompleteTask(String id);
}

/*
 * Declares the pending to-do operations: paging, lookups, save, delete, and three ways to complete
 * a task (by its own id, by business data id, or by task id), each of which moves the task into
 * history.
 */
package com.garvalio.framework.todo.service;

import com.garvalio.framework.persistent.QueryResult;
import com.garvalio.framework.todo.domain.TodoTask;

import java.util.Map;

/**
 * <p>Title: TodoTaskService</p>
 * <p>Description: 待办任务 </p>
 */
public interface TodoTaskService {

    public QueryResult<TodoTask> getTodoTaskByPage(Map searchParams);

    /**
     * Despite the method name, the lookup key is the business data id, not the record's primary
     * key.
     */
    public TodoTask getTodoTaskById(String businessDataId);

    public void saveTodoTask(TodoTask todoTask);

    public void updateTodoTaskCompleted(String id);

    public void deleteTodoTask(String[] ids);

    /**
     * 根据业务数据id，将对应的待办信息变为已办
     *
     * @param businessDataId 业务数据id
     */
    public void completed(String businessDataId);

    /**
     * 根据任务id获取代办
     *
     * @param taskId 任务id
     */
    public TodoTask getTodoTaskByTaskId(String taskId);

    /**
     * 根据任务id，将对应的待办信息变为已办
     *
     * @param taskId 任务id
     */
    public void completedByTaskId(String taskId);

}

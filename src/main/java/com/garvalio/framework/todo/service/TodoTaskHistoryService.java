/*
 * Declares the operations on completed to-do history records: a filtered page query for the
 * current receiver, lookup by id, save, update, and delete by an array of ids.
 */
package com.garvalio.framework.todo.service;

import com.garvalio.framework.persistent.QueryResult;
import com.garvalio.framework.todo.domain.TodoTaskHistory;

import java.util.Map;

/**
 * <p>Title:TodoTaskHistoryService</p>
 * <p>Description: 待办任务历史信息（完成已办待办任务）</p>
 */

public interface TodoTaskHistoryService {

    public QueryResult<TodoTaskHistory> getTodoTaskHistoryByPage(Map searchParams);

    public TodoTaskHistory getTodoTaskHistoryById(String id);

    public void saveTodoTaskHistory(TodoTaskHistory todoTaskHistory);

    public void updateTodoTaskHistory(TodoTaskHistory todoTaskHistory);

    public void deleteTodoTaskHistory(String[] ids);

}

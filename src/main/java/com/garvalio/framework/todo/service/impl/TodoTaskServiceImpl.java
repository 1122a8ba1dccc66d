package com.garvalio.framework.todo.service.impl;

import com.garvalio.framework.common.Parameter;
import com.garvalio.framework.persistent.DAO;
import com.garvalio.framework.persistent.QueryResult;
import com.garvalio.framework.persistent.query.IWhereClause;
import com.garvalio.framework.persistent.query.impl.WhereClauseImpl;
import com.garvalio.framework.todo.Constants;
import com.garvalio.framework.todo.domain.TodoTask;
import com.garvalio.framework.todo.domain.TodoTaskHistory;
import com.garvalio.framework.todo.service.TodoTaskService;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>Title: TodoTaskServiceImpl</p>
 * <p>Description: 待办信息（未办待办录入信息）</p>
 */
@Component("commons.TodoTaskService")
public class TodoTaskServiceImpl implements TodoTaskService {
    @Autowired
    DAO<?> dao;

    public void setDao(DAO<?> dao) {
        this.dao = dao;
    }

    @SuppressWarnings("unchecked")
    public QueryResult<TodoTask> getTodoTaskByPage(Map searchParams) {
        IWhereClause where = new WhereClauseImpl();
        where.and("receiverId", getCurrentUserId()); //接收人
        String keyword = (String) searchParams.get("keyword");
        if (StringUtils.isNotBlank(keyword)) {
            where.andLike("taskName", "%" + keyword + "%"); //任务名称
        }
        where.addDescOrder("createTime"); //降序排序
        String startTime = (String) searchParams.get(Constants.START_TIME);
        String endTime = (String) searchParams.get(Constants.EDN_TIME);
        if (StringUtils.isNotBlank(startTime)) {
            where.andGT("updateTime", "updateTime_", Timestamp.valueOf(startTime));
        }
        if (StringUtils.isNotBlank(endTime)) {
            where.andLT("updateTime", Timestamp.valueOf(endTime));
        }
        // taskState arrives as text and is parsed to an int, so "1" filters on 1, while
        // non-numeric text throws NumberFormatException.
        if (StringUtils.isNotBlank((String) searchParams.get("taskState"))) {
            where.and("taskState", Integer.parseInt((String) searchParams.get("taskState")));
        }
        return dao.getPage(TodoTask.class, where);
    }

    /**
     * Scopes each page query to tasks whose receiver is the user this returns.
     */
    public static String getCurrentUserId() {
        return Parameter.userId.get();
    }

    public TodoTask getTodoTaskById(String businessDataId) {
        // Queries by business data id, not primary key; if several tasks share it, only the first
        // returned is used, and null means none matched (getTodoTaskByTaskId follows the same
        // rule, keyed on task id).
        List<TodoTask> todoTasks = dao.find("from commons.TodoTask t where t.businessDataId=?1",
                new Object[]{businessDataId});
        if (todoTasks == null || todoTasks.size() == 0) {
            return null;
        }
        return todoTasks.get(0);
    }

    @Override
    public TodoTask getTodoTaskByTaskId(String taskId) {
        List<TodoTask> todoTasks = dao.find("from commons.TodoTask t where t.taskId=?1",
                new Object[]{taskId});
        if (todoTasks == null || todoTasks.size() == 0) {
            return null;
        }
        return todoTasks.get(0);
    }

    public void saveTodoTask(TodoTask todoTask) {
        dao.save(todoTask);
    }

    public void updateTodoTaskCompleted(String todoTaskId) {
        // The task must exist: removeToHistoric reads its fields directly, so a null from findById
        // ends in NullPointerException.
        TodoTask todoTask = dao.findById(todoTaskId, TodoTask.class);
        removeToHistoric(todoTaskId, todoTask);

    }

    @Override
    public void completed(String businessDataId) {
        // Requires a pending task for this business data id (or for the task id in
        // completedByTaskId); with none, the lookup returns null and getId throws
        // NullPointerException.
        TodoTask todoTask = getTodoTaskById(businessDataId);
        removeToHistoric(todoTask.getId(), todoTask);
    }

    @Override
    public void completedByTaskId(String taskId) {
        TodoTask todoTask = getTodoTaskByTaskId(taskId);
        removeToHistoric(todoTask.getId(), todoTask);
    }

    private void removeToHistoric(String todoTaskId, TodoTask todoTask) {
        // Fields are set explicitly first, with the task's createTime becoming genDate, before the
        // reflective copy below.
        TodoTaskHistory todoTaskHistory = new TodoTaskHistory();
        todoTaskHistory.setBusinessCode(todoTask.getBusinessCode());
        todoTaskHistory.setBusinessCodeName(todoTask.getBusinessCodeName());
        todoTaskHistory.setBusinessDataId(todoTask.getBusinessDataId());
        todoTaskHistory.setGenDate(todoTask.getCreateTime());
        todoTaskHistory.setMemo(todoTask.getMemo());
        todoTaskHistory.setOperationUrl(todoTask.getOperationUrl());
        todoTaskHistory.setReceiverId(todoTask.getReceiverId());
        todoTaskHistory.setSenderId(todoTask.getSenderId());
        todoTaskHistory.setTaskName(todoTask.getTaskName());
        todoTaskHistory.setTimeLimit(todoTask.getTimeLimit());
        try {
            BeanUtils.copyProperties(todoTaskHistory, todoTask);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        // Set after the copy so that any copied state is replaced by the completed value.
        todoTaskHistory.setTaskState(Constants.TASK_STATE_COMPLETED);
        // Saving comes before the delete, so the task's data is in history before the pending row
        // is removed.
        dao.save(todoTaskHistory);
        dao.delete(new String[]{todoTaskId}, TodoTask.class);
    }

    public void deleteTodoTask(String[] ids) {
        dao.delete(ids, TodoTask.class);
    }

}

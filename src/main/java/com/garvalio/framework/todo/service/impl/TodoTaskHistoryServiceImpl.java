/*
 * Serves completed to-do history records through the injected DAO. The page query builds a where
 * clause limited to the current user as receiver and ordered by creation time, newest first. A
 * task name keyword and an update-time window can narrow it further. The other methods pass
 * straight through to the DAO.
 */
package com.garvalio.framework.todo.service.impl;

import com.garvalio.framework.common.Parameter;
import com.garvalio.framework.persistent.DAO;
import com.garvalio.framework.persistent.QueryResult;
import com.garvalio.framework.persistent.query.IWhereClause;
import com.garvalio.framework.persistent.query.impl.WhereClauseImpl;
import com.garvalio.framework.todo.Constants;
import com.garvalio.framework.todo.domain.TodoTaskHistory;
import com.garvalio.framework.todo.service.TodoTaskHistoryService;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>Title:TodoTaskHistoryServiceImpl</p>
 * <p>Description: 待办任务历史信息（完成已办待办任务）</p>
 */
@Component("commons.TodoTaskHistoryService")
public class TodoTaskHistoryServiceImpl implements TodoTaskHistoryService {
    /**
     * Injected by Spring; setDao lets it be wired by hand instead, and every method needs it set
     * before use.
     */
    @Autowired
    DAO<?> dao;


    public void setDao(DAO<?> dao) {
        this.dao = dao;
    }

    @SuppressWarnings("unchecked")
    public QueryResult<TodoTaskHistory> getTodoTaskHistoryByPage(Map searchParams) {
        IWhereClause where = new WhereClauseImpl();
        where.and("receiverId", getCurrentUserId()); //接收人
        // Each search value is cast to String, so a non-String under these keys throws
        // ClassCastException; a blank or absent value skips that filter.
        String keyword = (String) searchParams.get("keyword");
        if (StringUtils.isNotBlank(keyword)) {
            where.andLike("taskName", "%" + keyword + "%"); //任务名称
        }
        where.addDescOrder("createTime"); //降序排序
        String startTime = (String) searchParams.get(Constants.START_TIME);
        String endTime = (String) searchParams.get(Constants.EDN_TIME);
        // Timestamp.valueOf needs the JDBC form yyyy-mm-dd hh:mm:ss with an optional fraction and
        // throws IllegalArgumentException for any other text.
        if (StringUtils.isNotBlank(startTime)) {
            where.andGT("updateTime", "updateTime_", Timestamp.valueOf(startTime));
        }
        if (StringUtils.isNotBlank(endTime)) {
            where.andLT("updateTime", Timestamp.valueOf(endTime));
        }
        return dao.getPage(TodoTaskHistory.class, where);
    }

    /**
     * Reads the user id from Parameter.userId.
     */
    public static String getCurrentUserId() {
        return Parameter.userId.get();
    }

    public TodoTaskHistory getTodoTaskHistoryById(String id) {
        return dao.findById(id, TodoTaskHistory.class);
    }

    public void saveTodoTaskHistory(TodoTaskHistory todoTaskHistory) {
        dao.save(todoTaskHistory);
    }

    public void updateTodoTaskHistory(TodoTaskHistory todoTaskHistory) {
        dao.update(todoTaskHistory);
    }

    public void deleteTodoTaskHistory(String[] ids) {
        dao.delete(ids, TodoTaskHistory.class);
    }

}

package com.garvalio.framework.todo.controller;

import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.persistent.QueryResult;
import com.garvalio.framework.todo.domain.TodoTaskHistory;
import com.garvalio.framework.todo.service.TodoTaskHistoryService;

import java.util.Map;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController("common.todoTaskHistoryController")
@RequestMapping("/commons/todotask_history")
public class TodoTaskHistoryController {

    private TodoTaskHistoryService todoTaskHistoryService = AppContainer.getBean(TodoTaskHistoryService.class);

    @RequestMapping(method = RequestMethod.GET)
    public QueryResult<TodoTaskHistory> getTodoTaskHistoryByPage(@RequestParam Map param){
        // Every query parameter is passed on as the raw map, and no keys are checked here.
        return todoTaskHistoryService.getTodoTaskHistoryByPage(param);
    }

    @RequestMapping(value = "/{id}",method = RequestMethod.DELETE)
    public void deleteTodoTaskHistory(@PathVariable String id){
        // The service deletes by id array, so the single path id is wrapped in a one-element
        // array.
        todoTaskHistoryService.deleteTodoTaskHistory(new String[]{id});
    }

}

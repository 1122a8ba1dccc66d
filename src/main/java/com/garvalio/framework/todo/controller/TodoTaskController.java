package com.garvalio.framework.todo.controller;

import com.garvalio.framework.annotation.RestDesc;
import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.persistent.QueryResult;
import com.garvalio.framework.todo.Constants;
import com.garvalio.framework.todo.domain.TodoTask;
import com.garvalio.framework.todo.service.TodoTaskService;

import java.util.Map;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController("commons.todoTaskController")
@RequestMapping("/commons/todotasks")
public class TodoTaskController {

    private TodoTaskService todoTaskService = AppContainer.getBean(TodoTaskService.class);
    /**
     * 查询待办
     * @param param
     * @return
     */
    @RequestMapping(method = RequestMethod.GET)
    public QueryResult<TodoTask> getTodoTaskByPage(@RequestParam Map param){
        return todoTaskService.getTodoTaskByPage(param);
    }

    /**
     * The literal taskId segment makes this a two-segment path, so it does not clash with the
     * single-segment GET on /{businessDataId}.
     */
    @RequestMapping(value = "/taskId/{taskId}",method = RequestMethod.GET)
    public TodoTask getTodoTaskByTaskId(@PathVariable String taskId){
        return todoTaskService.getTodoTaskByTaskId(taskId);
    }

    @RequestMapping(value = "/{businessDataId}",method = RequestMethod.GET)
    public TodoTask getTodoTaskById(@PathVariable String businessDataId){

        return todoTaskService.getTodoTaskById(businessDataId);
    }
    /**
     * 保存待办
     * @param todoTask
     * @return 返回待办id
     */
    @RestDesc(value= "生成待办",params = {"返回待办id","todoTask:待办任务对象"})
    @RequestMapping(method = RequestMethod.POST)
    public String saveTodoTask(@RequestBody TodoTask todoTask){
        // Any state sent in the body is overwritten, so a client cannot create a task that is
        // already completed.
        todoTask.setTaskState(Constants.TASK_STATE_NEW); // 0:new ,1: completed
        todoTaskService.saveTodoTask(todoTask);
        return todoTask.getId();
    }

    /**
     * 完成待办
     * @param businessDataId
     */
    @RequestMapping(value = "/{businessDataId}",method = RequestMethod.PUT)
    public void completedByBusinessDataId(@PathVariable String businessDataId){
        todoTaskService.completed(businessDataId);
    }

    /**
     * 根据待办Id完成待办
     * @param todoTaskId
     */
    @RequestMapping(value = "/completed/{todoTaskId}",method = RequestMethod.PUT)
    public void completed(@PathVariable String todoTaskId){
        // Completes through updateTodoTaskCompleted, a different service call from the PUT on
        // /{businessDataId}, which uses completed.
        todoTaskService.updateTodoTaskCompleted(todoTaskId);
    }


}

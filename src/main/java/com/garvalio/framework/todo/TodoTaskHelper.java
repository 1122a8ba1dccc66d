package com.garvalio.framework.todo;

import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.todo.domain.TodoTask;
import com.garvalio.framework.todo.service.TodoTaskService;

public class TodoTaskHelper {
    /**
     * Looked up from AppContainer once, when the class is first initialized, and shared by every
     * static method here.
     */
    static  TodoTaskService todoTaskService = AppContainer.getBean(TodoTaskService.class);
    /**
     * 保存待办
     * @param todoTask
     * @return 返回待办id
     */
    public static String saveTodoTask(TodoTask todoTask){
        todoTask.setTaskState(Constants.TASK_STATE_NEW); // 0:new ,1: completed
        todoTaskService.saveTodoTask(todoTask);
        // Returns whatever id the passed object holds after the save call.
        return todoTask.getId();
    }

    /**
     * 完成待办
     * @param todoTaskId
     */
    public static void completed(String todoTaskId){
        todoTaskService.completed(todoTaskId);
    }

    /**
     * 根据taskID完成待办
     * @param taskId
     */
    public static void completedByTaskId(String taskId){
        todoTaskService.completedByTaskId(taskId);
    }


    /**
     * 根据业务ID获取待办对象
     * @param businessDataId
     * @return
     */
    public static TodoTask getTodoTaskById(String businessDataId){
        return todoTaskService.getTodoTaskById(businessDataId);
    }
    /**
     * 根据taskID获取待办对象
     * @param taskId
     * @return
     */
    public static TodoTask getTodoTaskByTaskId(String taskId){
        return todoTaskService.getTodoTaskByTaskId(taskId);
    }
}

/*
 * Holds the task-state codes (0 new, 1 completed) and two keys naming process start and end time
 * entries.
 */
package com.garvalio.framework.todo;

public class Constants {

    /**
     * 任务状态
     */

    public static int TASK_STATE_NEW       = 0;
    public static int TASK_STATE_COMPLETED = 1;

    //用于标识流程启动开始时间实体
    public static final String START_TIME = "_up_startTime";

    //用于标识流程结束时间实体
    public static final String EDN_TIME="_up_endTime";
}

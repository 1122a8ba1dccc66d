package com.garvalio.framework.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvalio.framework.WebTest;
import com.garvalio.framework.todo.domain.TodoTask;
import com.garvalio.framework.util.PlatformTools;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TodoTaskControllerTest extends WebTest {

	/**
	 * Fresh taskId and businessDataId on each call, so a lookup by either finds one task.
	 */
	private TodoTask task(String receiver, String name) {
		TodoTask task = new TodoTask();
		task.setReceiverId(receiver);
		task.setTaskName(name);
		task.setTaskId(PlatformTools.getID());
		task.setBusinessDataId(PlatformTools.getID());
		task.setMemo("备注");
		return task;
	}

	private List<?> names(String uri, String... params) throws Exception {
		page(1, 10);
		Map<?, ?> result = json(send("GET", uri, null, params), Map.class);
		return ((List<?>) result.get("data")).stream().map(t -> ((Map<?, ?>) t).get("taskName")).collect(java.util.stream.Collectors.toList());
	}

	@Test
	public void tasksAreListedCompletedAndMovedToHistory() throws Exception {
		String user = PlatformTools.getID();
		signIn(user);
		TodoTask first = task(user, "审批合同");
		// The POST answers with the new row's id as plain text.
		String firstId = send("POST", "/commons/todotasks", first).getContentAsString();
		Thread.sleep(5); // newest first: a later create time
		TodoTask second = task(user, "阅读通知");
		second.setId(send("POST", "/commons/todotasks", second).getContentAsString());
		send("POST", "/commons/todotasks", task(PlatformTools.getID(), "别人的"));

		assertEquals(List.of("阅读通知", "审批合同"), names("/commons/todotasks"));
		// The keyword 合同 with taskState 0 matches only the first task.
		assertEquals(List.of("审批合同"), names("/commons/todotasks", "keyword", "合同", "taskState", "0"));
		// With _up_startTime set to a far-future time, no task matches.
		assertEquals(List.of(), names("/commons/todotasks", "_up_startTime", "2999-01-01 00:00:00"));
		assertEquals(firstId, getForObject("/commons/todotasks/taskId/" + first.getTaskId(), null, TodoTask.class).getId());
		// Looked up by businessDataId, the open task has state 0.
		assertEquals(Integer.valueOf(0), getForObject("/commons/todotasks/" + first.getBusinessDataId(), null, TodoTask.class).getTaskState());

		// Completes one task by businessDataId and the other through completed by id; after both,
		// the open list is empty.
		putForObject("/commons/todotasks/" + first.getBusinessDataId(), null);
		putForObject("/commons/todotasks/completed/" + second.getId(), null);
		assertEquals(List.of(), names("/commons/todotasks"));
		page(1, 10);
		// The history search for 合同 finds only the first task, now in state 1 with its taskId
		// kept.
		List<?> history = (List<?>) json(send("GET", "/commons/todotask_history", null, "keyword", "合同"), Map.class).get("data");
		Map<?, ?> done = (Map<?, ?>) history.get(0);
		assertEquals(1, history.size());
		assertEquals(1, done.get("taskState"));
		assertEquals(first.getTaskId(), done.get("taskId"));

		delForObject("/commons/todotask_history/" + done.get("id"), null);
		// Deleting that history row leaves only the second task.
		assertEquals(List.of("阅读通知"), names("/commons/todotask_history"));
	}

	@Test
	public void helperSavesAndCompletes() {
		String user = PlatformTools.getID();
		signIn(user);
		TodoTask task = task(user, "助手");
		String id = TodoTaskHelper.saveTodoTask(task);
		assertEquals(id, TodoTaskHelper.getTodoTaskByTaskId(task.getTaskId()).getId());
		// getTodoTaskById is given the businessDataId and returns the same id that saveTodoTask
		// returned; after completion it returns null.
		assertEquals(id, TodoTaskHelper.getTodoTaskById(task.getBusinessDataId()).getId());
		TodoTaskHelper.completedByTaskId(task.getTaskId());
		assertNull(TodoTaskHelper.getTodoTaskById(task.getBusinessDataId()));
	}
}

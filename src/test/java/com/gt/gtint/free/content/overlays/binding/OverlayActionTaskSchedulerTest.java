/*
 * Checks that the scheduler caps how many tasks it hands to its starter and moves a waiting task
 * up when a running one is cancelled. Both tests schedule the same three tasks and then cancel
 * one, first by id alone and then by id with its event type. _started shows which tasks the
 * scheduler started, and _ran shows which task bodies actually ran.
 */
package com.gt.gtint.free.content.overlays.binding;

import static org.junit.Assert.assertEquals;

import com.gt.gtint.free.articlemodel.OnEventOverlayBinding;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** With a limit of 2, tasks a and c run and b waits; cancelling a starts b. */
public class OverlayActionTaskSchedulerTest {
	private final List<Runnable> _started = new ArrayList<>();
	private final List<String> _ran = new ArrayList<>();
	/**
	 * The starter only appends to _started, so a started task runs only when a test calls run() on
	 * it itself.
	 */
	private final OverlayActionTaskScheduler _scheduler = new OverlayActionTaskScheduler(_started::add, 2);

	@Test
	public void cancelTasksByIdStartsTheQueuedTask() {
		for (String id : new String[] {"a", "c", "b"}) {
			_scheduler.schedule(() -> _ran.add(id), id, OnEventOverlayBinding.Type.CLICK);
		}
		assertEquals(2, _started.size());
		_scheduler.cancelTasksById("a");
		assertEquals(3, _started.size());
		// Index 2 holds the task that the cancellation started. Running it adds its id to _ran,
		// which shows that the task was b.
		_started.get(2).run();
		assertEquals(Collections.singletonList("b"), _ran);
	}

	@Test
	public void cancelTasksByIdAndEventTypeStartsTheQueuedTask() {
		for (String id : new String[] {"a", "c", "b"}) {
			_scheduler.schedule(() -> _ran.add(id), id, OnEventOverlayBinding.Type.CLICK);
		}
		assertEquals(2, _started.size());
		_scheduler.cancelTasksByIdAndEventType("a", OnEventOverlayBinding.Type.CLICK);
		assertEquals(3, _started.size());
		_started.get(2).run();
		assertEquals(Collections.singletonList("b"), _ran);
	}
}

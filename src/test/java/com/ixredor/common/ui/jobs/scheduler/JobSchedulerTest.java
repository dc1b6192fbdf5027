/*
 * Drives the JobScheduler queue with real SWT message boxes on the test's own display and checks
 * the order in which queued jobs finish. recorded() wraps each box job so it appends its name to
 * done when it ends, and a broadcast listener appends the alert's name, so done lists completions
 * in order. The UI thread stays in pumpUntil dispatching events, while a second thread acts as the
 * user and posts Enter key events to close each open box.
 */
package com.ixredor.common.ui.jobs.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.broadcast.BroadcastManager;
import com.ixredor.common.broadcast.EventBroadcaster.AlertType;
import com.ixredor.common.ui.jobs.ErrorAlertJob;
import com.ixredor.common.ui.jobs.MessageBoxJob;
import com.ixredor.common.ui.jobs.WarningAlertJob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Message boxes and broadcasts through the UI job queue, on a display of their own (run under Xvfb).
 */
class JobSchedulerTest {

    static Display display;
    static Shell shell;
    /**
     * Synchronized because job listeners and the broadcast listener add to it from threads other
     * than the test's.
     */
    final List<String> done = Collections.synchronizedList(new ArrayList<String>());

    @BeforeAll
    static void display() {
        // Display.getDefault creates the display on this thread if none exists, so this thread is
        // the UI thread on which pumpUntil must run.
        display = Display.getDefault();
        shell = new Shell(display);
        JobScheduler.getInstance().enable();
    }

    @AfterAll
    static void close() {
        shell.dispose();
    }

    /** Records the job's name when it is done. */
    private MessageBoxJob recorded(MessageBoxJob job, String name) {
        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                done.add(name);
            }
        });
        return job;
    }

    /** Answers the open message box as a user would, by pressing Enter. */
    private static void pressEnter() {
        // A key down and then a key up, both carrying CR, so the box with focus sees one full
        // press of Enter.
        for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
            Event key = new Event();
            key.type = type;
            key.character = SWT.CR;
            key.keyCode = SWT.CR;
            display.post(key);
        }
    }

    /** Runs the display's events until the condition holds or the time is up. */
    private static boolean pumpUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // readAndDispatch returns false when no event is waiting; the 50 ms timer wakes sleep,
            // so the condition and deadline are checked at least that often.
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
        return condition.getAsBoolean();
    }

    @Test
    void messageAndAlertBoxesRunInTurnAndABroadcastFollowsThemThroughTheQueue() {
        BroadcastManager broadcaster = new BroadcastManager();
        broadcaster.addListener(alert -> done.add(alert.name()));
        JobScheduler scheduler = JobScheduler.getInstance();
        scheduler.addJob(recorded(new MessageBoxJob(shell, "Info", "first"), "info"));
        scheduler.addJob(recorded(new ErrorAlertJob(shell, "Error", "second"), "error"));
        scheduler.addJob(recorded(new WarningAlertJob(shell, "Warning", "third"), "warning"));
        // The broadcast is queued after the three boxes, so NEW_RESULT is expected last.
        broadcaster.broadcast(AlertType.NEW_RESULT, "payload");

        Thread user = new Thread(() -> {
            // Presses Enter every 300 ms until all four entries are recorded, closing one box at a
            // time.
            while (done.size() < 4) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                pressEnter();
            }
        });
        user.start();
        // Waits at most 30 s; on failure the message shows what had finished.
        assertTrue(pumpUntil(() -> done.size() == 4, 30000), done.toString());
        user.interrupt();
        assertEquals(List.of("info", "error", "warning", "NEW_RESULT"), done);
    }

    @Test
    void theWatcherStartsTheNextJobWhenABoxIsLeftOpenTooLong() {
        BroadcastManager broadcaster = new BroadcastManager();
        broadcaster.addListener(alert -> done.add(alert.name()));
        List<Long> broadcastScheduled = Collections.synchronizedList(new ArrayList<Long>());
        JobChangeAdapter scheduling = new JobChangeAdapter() {
            @Override
            public void scheduled(IJobChangeEvent event) {
                // Notes the time any SchedulableJob named Broadcasting... is scheduled, the sign
                // that the queue has moved past the open box.
                if (event.getJob() instanceof SchedulableJob && event.getJob().getName().equals("Broadcasting...")) {
                    broadcastScheduled.add(System.currentTimeMillis());
                }
            }
        };
        Job.getJobManager().addJobChangeListener(scheduling);
        JobScheduler.getInstance().addJob(recorded(new MessageBoxJob(shell, "Info", "left open"), "left open"));
        long start = System.currentTimeMillis();
        broadcaster.broadcast(AlertType.OPERATION_SUCCESSFUL);

        // the user answers the box only once the queue has moved on to the broadcast
        Thread user = new Thread(() -> {
            while (!done.contains("left open")) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                // Enter is held back until the broadcast job is scheduled, or for 30 s if it never
                // is, so the box stays open long enough for the watcher to act.
                if (!broadcastScheduled.isEmpty() || System.currentTimeMillis() - start > 30000) {
                    pressEnter();
                }
            }
        });
        user.start();
        try {
            assertTrue(pumpUntil(() -> done.size() == 2, 40000), done.toString());
        } finally {
            user.interrupt();
            // The listener is on the global job manager, so it is removed even if the wait fails.
            Job.getJobManager().removeJobChangeListener(scheduling);
        }
        // started by the watcher after its 10 s timeout, while the box was still open
        assertTrue(broadcastScheduled.get(0) - start >= 10000);
    }
}

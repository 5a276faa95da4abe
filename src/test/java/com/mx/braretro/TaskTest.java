/*
 * Checks MxTask and the queues that run it. A task submitted to MainThreadHandler must run execute
 * on a thread other than the main one, then onFinished, and post its messages to its Handler on
 * the main looper. A task without a Handler must reject publishProgress, and AsyncQueue must run
 * posted work on its own named thread. WorkTask records the thread it ran on and the order of its
 * steps, and it opens a latch when finished so the test can wait across threads.
 */
package com.mx.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    static final class WorkTask extends MxTask {
        final List<String> steps;
        final CountDownLatch finished = new CountDownLatch(1);
        Thread ranOn;

        WorkTask(Handler handler, List<String> steps) {
            super(handler, 0x800010);
            this.steps = steps;
        }

        @Override
        protected void execute() {
            ranOn = Thread.currentThread();
            steps.add("execute");
            // The result set here is expected to arrive as obj of the last message.
            setResult("page title");
        }

        @Override
        protected void onFinished() {
            steps.add("finished");
            finished.countDown();
        }
    }

    @Test
    public void taskRunsOffTheMainThreadAndPostsItsResultBack() throws Exception {
        final List<Message> messages = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles the original after
                // handleMessage returns, which would clear its fields before the asserts read
                // them.
                messages.add(Message.obtain(msg));
            }
        };
        List<String> steps = new ArrayList<String>();
        WorkTask task = new WorkTask(handler, steps);

        MainThreadHandler.getInstance().submit(task);
        // The test waits up to five seconds for the worker thread, then drains the main looper so
        // that the posted messages reach handleMessage.
        assertTrue(task.finished.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(Looper.getMainLooper().getThread(), task.ranOn);
        assertEquals("onFinished follows the work", "execute,finished", String.join(",", steps));
        // Two messages are expected in order: first one with arg1 0, then one with arg1 1, arg2
        // 100 and the result.
        assertEquals(2, messages.size());
        assertEquals(0, messages.get(0).arg1);
        assertEquals(1, messages.get(1).arg1);
        assertEquals(100, messages.get(1).arg2);
        assertEquals("page title", messages.get(1).obj);
    }

    @Test
    public void progressNeedsAHandler() {
        // The constructor that takes only an id leaves the task without a Handler.
        MxTask task = new MxTask(7) {
            @Override
            protected void execute() {
            }
        };
        try {
            // With no Handler to post to, publishProgress must throw IllegalStateException.
            task.publishProgress(50);
            throw new AssertionError("publishProgress without a handler must throw");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void ioQueueRunsOnItsOwnThread() throws Exception {
        // getInstance is called before the static post, so the queue exists by the time work is
        // posted to it.
        AsyncQueue.getInstance();
        final String[] name = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        AsyncQueue.post(new Runnable() {
            public void run() {
                name[0] = Thread.currentThread().getName();
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The thread name shows that the work ran on the queue's own thread.
        assertEquals("IOAsyncQueueThread", name[0]);
    }
}

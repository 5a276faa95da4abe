/*
 * Despite its name, every submit, post and execute runs work on a cached thread pool, never on the
 * main thread. MxTask work is wrapped in an MxAsyncFutureTask whose future can be cancelled, while
 * plain runnables go to the pool as they are. init supplies the context and controller factory
 * that post(Handler) needs.
 */
package com.mx.braretro;

import android.content.Context;
import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The app's task executor: runs MxTasks and plain runnables on a pool of background threads. A
 * task reports begin and finish through its handler; running tasks are kept by id so they can be
 * cancelled.
 */
public final class MainThreadHandler {

    private static MainThreadHandler instance = null;

    /**
     * This class only reads the map, in cancelTask; entries are added and removed by other code in
     * the package.
     */
    final Map<Integer, MxAsyncFutureTask> runningTasks = new ConcurrentHashMap<Integer, MxAsyncFutureTask>();

    /**
     * A cached pool makes threads on demand and reuses idle ones, so tasks run in parallel without
     * a fixed limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new MxAsyncThreadFactory(this));

    private Context context;

    private ControllerFactory controllerFactory;

    private MainThreadHandler() {
    }

    public static synchronized MainThreadHandler getInstance() {
        if (instance == null) {
            instance = new MainThreadHandler();
        }
        return instance;
    }

    /**
     * Until this is called, post(Handler) falls back to an empty task.
     */
    public final void init(Context context, ControllerFactory factory) {
        this.context = context;
        this.controllerFactory = factory;
    }

    public final Future<?> submit(MxTask task) {
        MxAsyncFutureTask future = new MxAsyncFutureTask(this, task);
        executor.execute(future);
        return future;
    }

    public final void post(MxTask task) {
        submit(task);
    }

    public final void post(Runnable runnable) {
        // Runnables are not wrapped, so they cannot be cancelled through cancelTask.
        executor.execute(runnable);
    }

    /**
     * Runs the controller that the factory builds for this handler; without a factory an empty
     * task still reports begin and finish.
     */
    public final void post(Handler handler) {
        MxTask task = null;
        if (controllerFactory != null) {
            task = controllerFactory.createController(context, handler);
        }
        if (task == null) {
            // Also used when the factory returns null.
            task = new MxEmptyTask(this, 0);
        }
        submit(task);
    }

    public final void execute(MxTask task) {
        submit(task);
    }

    public final void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * True when a running task with this id was cancelled.
     */
    public final boolean cancelTask(int taskId) {
        MxAsyncFutureTask future = runningTasks.get(taskId);
        // An unknown id gives false; cancel(true) interrupts the task if it is already running.
        return future != null && future.cancel(true);
    }
}

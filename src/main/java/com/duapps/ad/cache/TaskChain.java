package com.duapps.ad.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * a fluent api to implement task chain
 */
public final class TaskChain<T> {
    /**
     * steps
     */
    public ArrayList<TaskStep<T>> steps = new ArrayList<>();
    /**
     * terminal consumer
     */
    private TaskFinisher<T> terminal;

    interface TaskFinisher<T> {
    }

    /**
     * perform each step
     *
     * @param func step
     */
    public final TaskChain<T> then(TaskFunction<T> func) {
        // Every step added through then uses mode 1, so it runs on the hub's background executor.
        steps.add(new TaskStep<>(1, func));
        return this;
    }

    /**
     * execute the chain
     */
    public final void execute() {
        // An empty chain does nothing; the first step receives null.
        if (steps.size() > 0) {
            terminal = null;
            runStep(Collections.unmodifiableList(steps), 0, null);
        }
    }

    /**
     * run step
     *
     * @param param past step result
     */
    final void runStep(final List<TaskStep<T>> steps, final int step, final T param) {
        if (step >= steps.size()) {
            // Reaching the end clears the chain's own list so the same instance can be rebuilt and
            // run again.
            this.steps.clear();
        } else {
            final TaskStep<T> taskStep = steps.get(step);
            if (taskStep.mode == 1) {
                NetworkEventHub.instance.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            T apply = taskStep.function.apply(param);
                            runStep(steps, step + 1, apply);
                        } catch (Exception e) {
                            // A failed step ends the chain, which is emptied as at its end.
                            e.printStackTrace();
                            TaskChain.this.steps.clear();
                        }
                    }
                });
            } else if (taskStep.mode == 0) {
                // Mode 0 steps run on the main looper; any other mode value stops the chain
                // without running anything.
                NetworkEventHub.instance.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            T apply = taskStep.function.apply(param);
                            runStep(steps, step + 1, apply);
                        } catch (Exception e) {
                            // A failed step ends the chain, which is emptied as at its end.
                            e.printStackTrace();
                            TaskChain.this.steps.clear();
                        }
                    }
                });
            }
        }
    }

    /**
     * a task's step
     */
    public static final class TaskStep<T> {
        /**
         * 1 for async, 0 for ui thread
         */
        int mode;
        /**
         * function for step
         */
        TaskFunction<T> function;

        public TaskStep(final int mode, final TaskFunction<T> function) {
            this.mode = mode;
            this.function = function;
        }
    }

    public interface TaskFunction<T> {
        T apply(T param);
    }
}

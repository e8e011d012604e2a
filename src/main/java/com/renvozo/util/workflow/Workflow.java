/*
 * Holds only a listener interface for failure, success and progress of AbsTask steps; the private
 * constructor stops it being instantiated.
 */
package com.renvozo.util.workflow;

/**
 * Listener of a member-center workflow of {@link AbsTask}s.
 */
public final class Workflow {

    public interface TaskListener {
        void onTaskFailed(AbsTask task, int errorCode);

        void onTaskSuccess(AbsTask task, boolean success);

        void onTaskProgress(AbsTask task, int progress);
    }

    private Workflow() {
    }
}

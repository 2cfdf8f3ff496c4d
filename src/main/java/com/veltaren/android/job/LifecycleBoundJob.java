/*
 * Base for jobs that run in a named group. onRun hands the work to onSafeRun, and a helper runs
 * database blocks one at a time.
 */
package com.veltaren.android.job;

public abstract class LifecycleBoundJob extends UdemyBaseJob {
    /**
     * Static, so every instance of every subclass in the process shares this one lock.
     */
    private static final Object DB_LOCK = new Object();

    public LifecycleBoundJob(boolean requiresNetwork, String groupId) {
        super(requiresNetwork, groupId);
    }

    @Override
    public void onRun() throws Throwable {
        onSafeRun();
    }

    protected abstract void onSafeRun() throws Exception;

    protected void runSyncDbBlock(Runnable block) {
        synchronized (DB_LOCK) {
            block.run();
        }
    }
}

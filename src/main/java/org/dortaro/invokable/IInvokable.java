package org.dortaro.invokable;

/** A job that the plug-in's tick runs once, after that many ticks. */
public abstract class IInvokable {
    private int ticks;
    public IInvokable(int ticks) { this.ticks = ticks; }
    public abstract void invoke() throws Throwable;

    /** Counts one tick down; once due, runs the job, logging a throw, and answers true. */
    public boolean tick() {
        // A count of 0, 1 or less all run on the first tick.
        if (--ticks > 0) return false;
        try { invoke(); }
        catch (Throwable e) { e.printStackTrace(); }
        // true removes the job from the queue even when it threw, so a failing job is never
        // retried.
        return true;
    }
}

package com.galmeza.activity;

final class ScrollToBottomTask implements Runnable {
    private DetailLoadTask holder;

    ScrollToBottomTask(DetailLoadTask task) {
        this.holder = task;
    }

    @Override
    public final void run() {
        // Scrolls the task's description view to its end. 130 is View.FOCUS_DOWN.
        this.holder.activity.descScroll.fullScroll(130);
    }
}

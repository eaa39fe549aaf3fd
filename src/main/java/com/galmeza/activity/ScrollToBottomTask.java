package com.galmeza.activity;

import android.view.View;

final class ScrollToBottomTask implements Runnable {
    private DetailLoadTask task;

    ScrollToBottomTask(DetailLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Scrolls the task's description view to its end.
        this.task.activity.descScroll.fullScroll(View.FOCUS_DOWN);
    }
}

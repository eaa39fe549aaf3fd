package com.galmeza.activity;

import android.view.View;

final class ScrollToBottomTask implements Runnable {
    private DetailLoadTask holder;

    ScrollToBottomTask(DetailLoadTask task) {
        this.holder = task;
    }

    @Override
    public final void run() {
        // Scrolls the task's description view to its end.
        this.holder.activity.descScroll.fullScroll(View.FOCUS_DOWN);
    }
}

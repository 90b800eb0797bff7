package com.lanranex.ecoa10.core;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Named timeouts for user interaction. When a timer runs out, its name is passed to the
 * listener. Starting a name that is running restarts it.
 */
public class InteractionTimer {
    public interface Listener {
        void onUserInteractionEvent(String type);
    }

    private final Listener listener;
    private final HashMap<String, TimerTask> tasks = new HashMap<>();
    private Timer timer = null;

    public InteractionTimer(Listener listener) {
        this.listener = listener;
    }

    /**
     * @param name    timer name, handed back on timeout
     * @param timeout seconds until the timeout
     */
    public synchronized void start(final String name, int timeout) {
        cancel(name);

        if (timer == null) {
            timer = new Timer("InteractionTimer", true);
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (InteractionTimer.this) {
                    if (tasks.get(name) != this) return;
                    tasks.remove(name);
                }
                listener.onUserInteractionEvent(name);
            }
        };

        tasks.put(name, task);
        timer.schedule(task, timeout * 1000L);
    }

    public synchronized void cancel(String name) {
        TimerTask task = tasks.remove(name);

        if (task != null) {
            task.cancel();
        }
    }

    public synchronized void cancelAll() {
        for (TimerTask task : tasks.values()) {
            task.cancel();
        }
        tasks.clear();
    }
}

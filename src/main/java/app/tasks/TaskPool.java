/*
 * A small thread pool: the constructor starts workerCount threads, each running the SwitchRunnable
 * kind 0 loop over the shared tasks list. Callers add Runnables to tasks under its lock, and
 * setting running to false makes the workers exit.
 */
package app.tasks;

import java.util.ArrayList;

public final class TaskPool {
    public int workers = 1;
    public boolean running = true;
    public final ArrayList tasks;
    /**
     * Both shared pools are created when the class loads, which starts one and four worker
     * threads.
     */
    public static TaskPool defaultPool = new TaskPool(1);
    public static TaskPool largePool = new TaskPool(4);

    public TaskPool(int workerCount) {
        tasks = new ArrayList();
        workers = workerCount;
        running = true;
        // Start one worker thread per requested worker.
        int remaining = workers;
        // The loop starts one thread per worker. For 4 workers, remaining goes 3, 2, 1, 0 and
        // starts four threads, then reaches -1 and returns. A count of zero or less starts none.
        while (true) {
            remaining--;
            if (remaining < 0) {
                return;
            }
            new Thread(new SwitchRunnable(0, this)).start();
        }
    }
}

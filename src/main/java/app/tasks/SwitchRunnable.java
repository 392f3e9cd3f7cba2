/*
 * A single Runnable whose behavior is picked by kind, with target cast to the matching type. Kind
 * 0 is the TaskPool worker loop, and kinds 1 to 3 make one UI call on their target. Any other kind
 * loads recent searches into an autocomplete adapter. Checked exceptions are rethrown unchecked
 * through sneakyThrow, so run keeps the Runnable signature.
 */
package app.tasks;

import app.layout.CustomHomeView;

import br.marcelo.monumentbrowser.TabView;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public final class SwitchRunnable implements Runnable {
    /**
     * Selects the branch in run and fixes the type that target must have.
     */
    public final int kind;
    public final Object target;

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                    // Worker loop: takes the oldest queued task until the pool stops running.
                    TaskPool taskPool = (TaskPool) this.target;
                    // The loop sleeps 10 milliseconds whenever the queue is empty, so idle workers
                    // poll instead of blocking.
                    while (taskPool.running) {
                        if (taskPool.tasks.size() != 0) {
                            Runnable runnable = null;
                            // The size is checked again under the lock because another worker may
                            // have taken the last task after the first check.
                            synchronized (taskPool.tasks) {
                                if (taskPool.tasks.size() != 0) {
                                    ArrayList arrayList = taskPool.tasks;
                                    if (!arrayList.isEmpty()) {
                                        runnable = (Runnable) arrayList.get(0);
                                        taskPool.tasks.remove(runnable);
                                    } else {
                                        throw new NoSuchElementException("List is empty.");
                                    }
                                }
                            }
                            if (runnable != null) {
                                // The task runs outside the lock so other workers can take tasks
                                // meanwhile. If the task throws, the exception leaves this loop
                                // and that worker thread stops.
                                runnable.run();
                            }
                        } else {
                            Thread.sleep(10L);
                        }
                    }
                    return;
                case 1:
                    CustomHomeView customHomeView = (CustomHomeView) this.target;
                    customHomeView.setActivated(true);
                    return;
                case 2:
                    FileListAdapter fileListAdapter = (FileListAdapter) this.target;
                    fileListAdapter.notifyDataSetChanged();
                    return;
                case 3:
                    TabView tabView = (TabView) this.target;
                    tabView.updateLoadingState();
                    return;
                default:
                    AutocompleteAdapter adapter = (AutocompleteAdapter) this.target;
                    try {
                        // Each line of the recent-search file becomes one adapter entry. Any read
                        // or parse failure is ignored, leaving the adapter unchanged.
                        String content = FileUtils.readFile(FileUtils.getRecentSearchFile());
                        adapter.addAll(kotlin.text.StringsKt.lines(content));
                    } catch (Exception e) {
                    }
                    return;
            }
        } catch (Throwable t) {
            // The only checked exception inside the switch is InterruptedException from the
            // worker's sleep.
            throw sneakyThrow(t);
        }
    }

    public SwitchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast never fails, and the throwable leaves unchanged without a
        // checked declaration.
        throw (T) thrown;
    }
}

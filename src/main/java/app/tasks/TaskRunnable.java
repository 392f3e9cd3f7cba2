/*
 * Runs one of two jobs fixed by the constructor, and both keep their arguments in the same generic
 * fields. Kind 0 starts download part threads in batches and after each batch polls the parts'
 * done flags until they finish or the download is cancelled, so it blocks its calling thread. Kind
 * 1 builds a clickable history row showing a title and URL and appends it to a section.
 */
package app.tasks;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.layout.Dimens;
import app.layout.StyledTextView;
import app.layout.TouchLabelLayout;

import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.Notifier;

import app.model.LinkInfo;

import kotlin.jvm.internal.Ref;

import java.io.File;
import java.util.ArrayList;

/**
 * Two-mode Runnable: mode 0 starts threads in batches and waits until each
 * batch has finished; mode 1 adds an entry row to a section.
 */
public final class TaskRunnable implements Runnable {
	public final int kind;
	public final Object primary;
	public final Object secondary;
	public final Object tertiary;
	public final Object container;
	public final Object file;
	public final int limit;

	/**
	 * For kind 0 the fields hold the threads, the part states, two shared counters, the batch size
	 * and the download holder. The part states must line up with the threads index for index.
	 */
	public TaskRunnable(ArrayList<Thread> items, Ref.IntRef batchCounter, Ref.IntRef totalCounter,
						int chunkSize, Notifier.HlsDownload taskExecutor, ArrayList<MainActivity.PartState> item) {
		this.kind = 0;
		this.primary = items;
		this.tertiary = batchCounter;
		this.container = totalCounter;
		this.limit = chunkSize;
		this.file = taskExecutor;
		this.secondary = item;
	}

	public TaskRunnable(MainActivity activity, MainActivity.ItemState e,
						LinkInfo urlInfo, int margin,
						LinearLayout xsection, File historyFile) {
		this.kind = 1;
		this.primary = activity;
		this.secondary = e;
		this.tertiary = urlInfo;
		this.limit = margin;
		this.container = xsection;
		this.file = historyFile;
	}

	@Override
	public final void run() {
		try {
			switch (kind) {
				case 0:
					ArrayList<Thread> threads = (ArrayList<Thread>) primary;
					Ref.IntRef processedThreads = (Ref.IntRef) tertiary;
					Ref.IntRef totalProcessedThreads = (Ref.IntRef) container;
					int batchSize = limit;
					Notifier.HlsDownload tabExecutor = (Notifier.HlsDownload) file;
					ArrayList<MainActivity.PartState> item = (ArrayList<MainActivity.PartState>) secondary;

					boolean allDone;
					// currentBatch is never cleared, so every wait covers all threads started so
					// far, not just the latest batch.
					ArrayList<Thread> currentBatch = new ArrayList<Thread>();
					int numLoops = threads.size();

					for (int i = 0; i < numLoops; i++) {
						Object obj = threads.get(i);
						Thread elem = (Thread) obj;
						currentBatch.add(elem);
						elem.start();
						processedThreads.element++;
						totalProcessedThreads.element++;
						// A wait follows every batchSize starts and the final start, so with five
						// threads and batchSize 2 the waits come after threads 2, 4 and 5. A
						// batchSize of 0 never matches, so only the final start waits, and a
						// nonzero starting count shifts the boundaries.
						if (processedThreads.element != batchSize) {
							if (i == threads.size() - 1) {
							} else {
								continue;
							}
						}
						// Wait until every started thread has finished or the download is stopped
						while (true) {
							int finishedCount = 0;
							boolean inactive;
							for (Thread th : currentBatch) {
								int index = threads.indexOf(th);
								MainActivity.PartState f = item.get(index);
								inactive = f.done;
								finishedCount += inactive ? 1 : 0;
							}
							allDone = finishedCount == currentBatch.size();
							if (!allDone) {
								Thread.sleep(100L);
								// After a cancellation each wait ends after one 100 ms sleep, and
								// the loop goes on to start the remaining threads.
								if (!tabExecutor.download.cancelFlag.cancelled) {
									continue;
								}
							}
							// Only the batch counter is reset; the total keeps counting across
							// batches.
							processedThreads.element = 0;
							break;
						}
					}
					break;
				default:
					MainActivity activity = (MainActivity) primary;
					MainActivity.ItemState itemState = (MainActivity.ItemState) secondary;
					LinkInfo urlInfo = (LinkInfo) tertiary;
					int margin = limit;
					LinearLayout xsection = (LinearLayout) container;
					File xfile = (File) file;
					// Without a side panel no row is built, and the item is only marked done.
					if (activity.panelView == null) {
						itemState.done = true;
					} else {
						View view1 = activity.panelView;
						Context context = view1.getContext();
						TouchLabelLayout layout = new TouchLabelLayout(context, 0);
						View view2 = activity.panelView;
						context = view2.getContext();
						String str = urlInfo.title;
						StyledTextView styledTextView = new StyledTextView(context, str, -16215841, 15.0f, 1.0f);
						layout.addView(styledTextView);
						view2 = activity.panelView;
						context = view2.getContext();
						str = urlInfo.url;
						int textColor = StatusBarTheme.getAccentColor();
						styledTextView = new StyledTextView(context, str, textColor, 12.0f, 0.7f);
						layout.addView(styledTextView);
						// The caller's margin sets the left indent, while the other sides use the
						// shared dimensions.
						layout.setPadding(margin, Dimens.verticalPadding, Dimens.padding, Dimens.verticalPadding);
						// A long press gets the section and history file along with the entry, and
						// a plain click goes to ActionClickListener kind 3.
						View.OnLongClickListener listener1 = new LongPressMenuListener(layout, activity, xsection, urlInfo, xfile);
						layout.setOnLongClickListener(listener1);
						xsection.addView(layout);
						View.OnClickListener listener2 = new ActionClickListener(3, activity, urlInfo);
						layout.setOnClickListener(listener2);
					}
					break;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/** Rethrows any throwable, checked or not, without wrapping it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

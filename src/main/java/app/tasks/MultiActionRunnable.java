/*
 * Runs one of several small UI or file tasks chosen by kind, casting primary and secondary to the
 * types that kind needs, so a mismatched pair fails with a ClassCastException. Kinds 0 to 9 each
 * have their own case, and every other value takes the default, which loads a cached tab icon. Any
 * throwable, checked or not, leaves run unwrapped.
 */
package app.tasks;

import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.layout.PopupDialog;
import app.layout.TouchLabelLayout;

import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.TabView;

import app.model.LinkInfo;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Multi-purpose Runnable for various cleanup and refresh tasks, selected by kind.
 */
public final class MultiActionRunnable implements Runnable {
	public final int kind;
	public final Object primary;
	public final Object secondary;

	/**
	 * Fills the same fields as the other constructor, but takes its arguments in secondary,
	 * primary, kind order and types primary as a KeyEvent.Callback, which View implements.
	 */
	public MultiActionRunnable(Object secondary, KeyEvent.Callback primary, int kind) {
		this.kind = kind;
		this.secondary = secondary;
		this.primary = primary;
	}

	public MultiActionRunnable(int kind, Object primary, Object secondary) {
		this.kind = kind;
		this.primary = primary;
		this.secondary = secondary;
	}

	@Override
	public final void run() {
		try {
			int kind = this.kind;
			switch (kind) {
				case 0:
					// Kind 0 resets the snapshot view to full opacity and unit scale. It then
					// deletes the snapshot file, ignoring any failure, and only after that runs
					// the follow-up, which may be null.
					MainActivity activity = (MainActivity) primary;
					Runnable r = (Runnable) secondary;
					View view = activity.snapshotView;
					view.setAlpha(1.0f);

					view = activity.snapshotView;
					view.setScaleX(1.0f);

					view = activity.snapshotView;
					view.setScaleY(1.0f);

					try {
						File snapshot = activity.getSnapshotFile();
						snapshot.delete();
					} catch (Exception exception) {
					}
					if (r != null) {
						r.run();
					}
					break;
				case 1:
					// Kind 1 runs the action before dismissing the dialog, and unlike kind 0 the
					// action here must not be null.
					r = (Runnable) secondary;
					PopupDialog popupDialog = (PopupDialog) primary;
					r.run();
					popupDialog.dismiss();
					break;
				case 2:
					popupDialog = (PopupDialog) primary;
					DownloadState downloadState = (DownloadState) secondary;
					popupDialog.removeSelf();
					downloadState.cancelFlag.cancelled = true;
					break;
				case 3:
					String exclude = (String) secondary;
					MainActivity activity2 = (MainActivity) primary;
					// This counter is shared with every BrowserTask queued below. A directory is
					// restored only while the counter is at most 30, it has a URL file and it has
					// no .close marker; otherwise it is deleted. The excluded name is neither
					// restored nor deleted.
					Ref.IntRef regurgitante = new Ref.IntRef();
					File[] d = FileUtils.tempDir.listFiles();
					if (d != null) {
						Arrays.sort(d, new LastModifiedComparator());
						int numDirectories = d.length;
						for (int i = 0; i < numDirectories; i++) {
							File f = d[i];
							if (f.isDirectory()) {
								File closeFlag = new File(f, ".close");

								File urlFile = new File(f, "URL");

								if (regurgitante.element <= 30 && !closeFlag.exists() && urlFile.exists()) {
									if (exclude != null) {
										boolean excludeEquals = Intrinsics.areEqual(f.getName(), exclude);
										if (excludeEquals) {
											continue;
										}
									}
									activity2.runOnUiThread(new BrowserTask(activity2, regurgitante, f, 9));
								} else {
									FileUtils.deleteRecursively(f);
								}
							}
						}
						// Blocks the calling thread for 250 ms before queuing maintenance action
						// 16; none of this runs when the temp directory cannot be listed.
						Thread.sleep(250L);
						activity2.runOnUiThread(new MaintenanceAction(activity2, 16));
					}
					break;
				case 4:
					LinearLayout xsection = (LinearLayout) primary;
					TouchTrackingLayout sectionName = (TouchTrackingLayout) secondary;
					xsection.removeView((View) sectionName);
					break;

				case 5:
					activity = (MainActivity) primary;
					RelativeLayout xsurface = (RelativeLayout) secondary;

					// With no overlay view the drawer is left alone, and only the surface is
					// removed from the root layout.
					view = activity.overlayView;
					if (view != null) {
						view.setVisibility(View.VISIBLE);
						view = activity.drawerView;
						view.animate().x(0.0f).start();
					}
					ConstraintLayout x = activity.rootLayout;
					x.removeView(xsurface);
					break;
				case 6:
					popupDialog = (PopupDialog) primary;
					TouchLabelLayout option = (TouchLabelLayout) secondary;
					popupDialog.dismiss();
					option.performClick();
					break;
				case 7:
					LinearLayout l = (LinearLayout) primary;

					View childChild = (View) secondary;
					l.removeView(childChild);
					break;
				case 8:
					LinkInfo b = (LinkInfo) primary;
					File xfile = (File) secondary;
					// Rebuilds the block an entry takes up in the file: title, URL and time on
					// three lines, then a blank line. Every exact occurrence of that block is
					// removed, and an entry that differs by a single character stays in place.
					String newStr = b.title
							+ '\n' + b.url
							+ '\n' + b.time
							+ "\n\n";
					String entries = FileUtils.readFile(xfile);
					entries = entries.replace(newStr, "");
					FileUtils.writeFileMode(xfile, entries, false);
					break;
				case 9:
					BrowserTab b_t = (BrowserTab) primary;
					MainActivity.SidePanel sidePanel = (MainActivity.SidePanel) secondary;
					x = b_t.activity.rootLayout;
					x.removeView(sidePanel);
					break;
				default:
					TabView tabView = (TabView) primary;
					String find = (String) secondary;
					// On a cache miss the selection is cleared and SwitchRunnable kind 3 is posted
					// instead of decoding.
					File file = FileUtils.findCachedImage(find);
					if (file == null) {
						tabView.selected = false;
						tabView.owner.activity.runOnUiThread(new SwitchRunnable(3, tabView));
					} else {
						// The stream is closed on the way out, also when decoding throws.
						try (InputStream stream = new FileInputStream(file)) {
							tabView.selected = true;
							Resources resources = tabView.getResources();
							RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(resources, stream);
							float width = dr.getBitmap().getWidth();
							// The corner radius is a fifth of the bitmap width, so a 64 px icon
							// gets 12.8 px corners.
							dr.setCornerRadius(width * 0.2f);
							tabView.owner.activity.runOnUiThread(new SetIconRunnable(tabView, dr));
						} catch (Exception exception) {
							// A decoding failure undoes the selection set above and posts a
							// loading-state update instead of the icon.
							tabView.selected = false;
							tabView.owner.activity.runOnUiThread(new LoadingStateUpdater(tabView));
						}
					}
					break;
			}
		} catch (Throwable thrown) {
			// Lets checked exceptions, such as the InterruptedException from the sleep in case 3,
			// pass out of run, which cannot declare them.
			throw sneakyThrow(thrown);
		}
	}

	/** Rethrows any throwable, checked or not, without wrapping it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

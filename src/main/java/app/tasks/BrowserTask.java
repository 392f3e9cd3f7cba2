/*
 * Runs one of fourteen jobs chosen by kind: kinds 0 through 12 have their own case, and any other
 * value takes the default branch, which writes a tab's URL and TITLE files. The three Object slots
 * have no fixed meaning, since each case gives them one by casting. So the constructor used must
 * put each argument in the slot its kind reads. Some cases hand work to the UI thread: kind 5
 * decodes an icon and posts kind 6 to show it, kind 3 posts a DispatchRunnable with the file list,
 * and kind 7 posts one FileRowBuilder per file. Cases 6, 7, 8, 12 and the default catch their
 * exceptions, and the rest let them propagate.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.tasks.FileListAdapter.FileItemView;
import app.layout.CustomHomeView;
import app.layout.Dimens;
import app.layout.PopupDialog;
import app.layout.SettingsRow;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.downloadService.DownloadService;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runs one of several UI or file tasks, selected by {@code kind}.
 */
public final class BrowserTask implements Runnable {
    /**
     * Chooses the branch in run(). Values 0 to 12 have a case, and anything else runs the default
     * branch.
     */
    public final int kind;
    /**
     * Each case casts target, extra and payload to its own types, so a kind paired with arguments
     * in the wrong slots fails with ClassCastException when run.
     */
    public final Object target;
    public final Object extra;
    public final Object payload;

    /**
     * Stores the arguments as target, extra, payload. MainActivity is a KeyEvent.Callback, so a
     * call whose first argument is a MainActivity resolves to the more specific MainActivity
     * constructor instead, and that constructor puts payload before extra.
     */
    public BrowserTask(KeyEvent.Callback target, Object extra, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DownloadState status = (DownloadState) this.payload;
                Context context = (MainActivity) this.target;
                File folder = (File) this.extra;
                // The resume control is hidden before the service is asked to resume.
                status.primaryRow.setVisibility(View.GONE);
                Intent intent = new Intent(context, DownloadService.class);
                // DownloadService has to read the action "resume" and the "dlfolder" extra under
                // these exact names.
                intent.setAction("resume");
                intent.putExtra("dlfolder", folder.getPath());
                context.startService(intent);
                return;
            }
            case 1: {
                PopupDialog menu = (PopupDialog) this.payload;
                MainActivity activity = (MainActivity) this.target;
                SettingsRow getPremium = (SettingsRow) this.extra;
                // The popup is removed before RemoveTheAd runs, and the tapped SettingsRow is
                // passed on to it.
                menu.removeSelf();
                activity.RemoveTheAd(getPremium);
                return;
            }
            case 2: {
                PopupDialog menu = (PopupDialog) this.payload;
                ValueCallback callback = (ValueCallback) this.target;
                CustomHomeView title = (CustomHomeView) this.extra;
                // Dismisses first, then passes the current text of the CustomHomeView to the
                // callback. There is no try block, so callback exceptions propagate.
                menu.dismiss();
                callback.onReceiveValue(title.getValue());
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) this.target;
                String filter = (String) this.payload;
                Ref.IntRef accessibilityPadding = (Ref.IntRef) this.extra;
                ArrayList list = new ArrayList();
                // Index 0 always holds null, so the files start at index 1 and an empty folder
                // gives a list of size one.
                list.add(null);
                // A null listing (folder missing or unreadable) posts SettingsActionTask kind 16.
                // The panel still gets the list holding only the null entry.
                File[] files = activity.getFilesFolder().listFiles();
                if (files != null) {
                    // A listing with zero or one file is not sorted. Otherwise
                    // LastModifiedComparator sets the order.
                    if (files.length > 1) {
                        LastModifiedComparator comparator = new LastModifiedComparator();
                        if (files.length > 1) {
                            Arrays.sort(files, comparator);
                        }
                    }

                    int length = files.length;
                    int position = 0;
                    // With no filter every regular file is kept. Otherwise only names ending in
                    // filter are kept. Directories are skipped either way.
                    if (filter == null) {
                        while (position < length) {
                            File file = files[position];
                            if (file.isFile()) {
                                list.add(file);
                            }

                            ++position;
                        }
                    } else {
                        while (position < length) {
                            File file = files[position];
                            if (file.isFile()) {
                                String name = file.getName();
                                if (name.endsWith(filter)) {
                                    list.add(file);
                                }
                            }

                            ++position;
                        }
                    }
                } else {
                    activity.runOnUiThread(new SettingsActionTask(activity, 16));
                }

                // While filesPanel is null the built list is dropped. accessibilityPadding is
                // passed through unchanged.
                if (activity.filesPanel != null) {
                    activity.runOnUiThread(new DispatchRunnable(activity, filter, list, accessibilityPadding, 6));
                }

                return;
            }
            case 4: {
                RefreshTask close = (RefreshTask) this.payload;
                BrowserTab tab = (BrowserTab) this.extra;
                MainActivity activity = (MainActivity) this.target;
                // close runs first in every case, even when tab is already current and nothing
                // else happens.
                close.run();
                if (Intrinsics.areEqual(tab, activity.currentTab)) {
                    return;
                }

                View view;
                // With the overlay shown, tab.tabControls is clicked. Otherwise the current tab is
                // minimized and hidden, then tab.overlayView is clicked, or expandFromTab is
                // called when that view is null.
                if (tab.overlayShown) {
                    view = tab.tabControls;
                } else {
                    BrowserTab current = activity.currentTab;
                    if (current != null) {
                        current.minimize();
                    }

                    activity.hideCurrentTab();
                    view = tab.overlayView;
                    if (view == null) {
                        tab.expandFromTab();
                        return;
                    }
                }

                // performClick fires the chosen view's own click listener, so that listener
                // performs the switch.
                view.performClick();
                return;
            }
            case 5: {
                MainActivity activity = (MainActivity) this.target;
                File icon = (File) this.extra;
                ImageView image = (ImageView) this.payload;
                RoundedBitmapDrawable roundedIcon = null;
                // Returns before decoding when iconsView is null, so nothing is posted for it.
                if (activity.iconsView == null) {
                    return;
                }

                // decodeFile returns null for a missing or undecodable file. roundedIcon then
                // stays null, and kind 6 sets a null drawable, which clears the image.
                Bitmap bitmap = BitmapFactory.decodeFile(icon.getPath());
                if (bitmap != null) {
                    Resources resources = activity.getResources();
                    roundedIcon = RoundedBitmapDrawableFactory.create(resources, bitmap);
                    // The radius is half the bitmap width. For example, a 96 px wide bitmap gets
                    // 48, which turns a square icon into a full circle.
                    roundedIcon.setCornerRadius(roundedIcon.getBitmap().getWidth() * 0.5F);
                }

                // This resolves to the MainActivity constructor, so image goes into payload and
                // roundedIcon into extra, matching the casts in case 6.
                activity.runOnUiThread(new BrowserTask(activity, image, roundedIcon, 6));
                return;
            }
            case 6: {
                MainActivity activity = (MainActivity) this.target;
                ImageView image = (ImageView) this.payload;
                RoundedBitmapDrawable iconDrawable = (RoundedBitmapDrawable) this.extra;
                // iconsView is checked again when the drawable is applied, because it can become
                // null between case 5 posting this task and the task running.
                if (activity.iconsView == null) {
                    return;
                }

                try {
                    image.setImageDrawable(iconDrawable);
                } catch (Exception ignored) {
                }

                return;
            }
            case 7: {
                MainActivity activity = (MainActivity) this.target;
                File folder = (File) this.extra;
                LinearLayout section = (LinearLayout) this.payload;

                try {
                    // Label width is the screen width minus 23% of it (truncated), minus
                    // Dimens.smallSpace. A 1080 px screen gives 1080 - 248 - smallSpace.
                    int width = activity.getScreenWidth() - (int) (activity.getScreenWidth() * 0.23) - Dimens.smallSpace;
                    // If listFiles returns null, reading files.length throws inside the try, and
                    // the task ends with no rows.
                    File[] files = folder.listFiles();
                    if (files.length > 1) {
                        FileAgeComparator comparator = new FileAgeComparator();
                        if (files.length > 1) {
                            Arrays.sort(files, comparator);
                        }
                    }

                    int length = files.length;
                    for (int position = 0; position < length; ++position) {
                        File file = files[position];
                        // sectionsPanel is checked before each file, so once it becomes null no
                        // further rows are posted.
                        if (activity.sectionsPanel == null) {
                            return;
                        }

                        // Files shorter than 10 bytes are skipped.
                        if (file.length() >= 10L) {
                            // Each row gets padding of twice Dimens.iconSize and the shared label
                            // width, and FileRowBuilder builds it on the UI thread.
                            int iconSize = Dimens.iconSize;
                            activity.runOnUiThread(new FileRowBuilder(file, activity, iconSize + iconSize, section, width));
                        }
                    }
                } catch (Exception ignored) {
                }

                return;
            }
            case 8: {
                PopupDialog menu = (PopupDialog) this.target;
                CustomHomeView title = (CustomHomeView) this.extra;
                DownloadState view = (DownloadState) this.payload;
                // The menu is dismissed before the title is read. If progressListener or its
                // callback is missing, the call throws inside the try and the value is dropped.
                menu.dismiss();
                String value = title.getValue();

                try {
                    ValueCallback<String> callback = view.progressListener.callback;
                    callback.onReceiveValue(value);
                } catch (Exception ignored) {
                }

                return;
            }
            case 9: {
                MainActivity activity = (MainActivity) this.target;
                File folder = (File) this.extra;
                Ref.IntRef count = (Ref.IntRef) this.payload;
                // One tab is created per folder, named after it. count.element goes up once per
                // call.
                new BrowserTab(activity, folder.getName(), activity.tabStrip, activity.mainLayout);
                count.element++;
                return;
            }
            case 10: {
                MainActivity activity = (MainActivity) this.target;
                String name = (String) this.payload;
                String resUrl = (String) this.extra;
                BrowserTab tab = activity.currentTab;
                // The page URL is read from the current tab at this moment. It goes, together with
                // resUrl, to both DownloadNameCallback kind 0 and DispatchRunnable kind 13.
                String url = tab.webView.getUrl();
                activity.showDownloadDialog(name, resUrl, null, new DownloadNameCallback(0, activity, url, resUrl), null, null, new DispatchRunnable(activity, name, resUrl, url, 13));
                return;
            }
            case 11: {
                Bitmap bitmap = (Bitmap) this.payload;
                ImageView image = (ImageView) this.target;
                FileItemView owner = (FileItemView) this.extra;
                // A null bitmap leaves the image that is already shown.
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                }

                return;
            }
            case 12: {
                TabPopup popup = (TabPopup) this.payload;
                BrowserTab tab = (BrowserTab) this.target;
                String url = (String) this.extra;
                // The popup's onDismiss runs before the filter is built, whether or not building
                // succeeds.
                popup.onDismiss.run();
                Uri uri = Uri.parse(url);
                Uri tabUri = Uri.parse(tab.webView.getUrl());
                try {
                    String host = uri.getHost();
                    String tabHost = tabUri.getHost();
                    // Hosts count as the same when they are equal or both null. Uri.getHost is
                    // null for URLs with no authority.
                    boolean sameHost = false;
                    if (host == null) {
                        if (tabHost == null) {
                            sameHost = true;
                        }
                    } else {
                        sameHost = host.equals(tabHost);
                    }

                    // A path with no query is appended only when it is longer than 2 characters,
                    // so "/a" is dropped and "/ab" is kept. With a query, the path and query are
                    // always appended.
                    String suffix = "";
                    StringBuilder builder;
                    if (sameHost) {
                        String path = uri.getPath();
                        if (uri.getQuery() == null) {
                            if (path != null && path.length() > 2) {
                                suffix = new StringBuilder().append(' ').append(path).toString();
                            }
                        } else {
                            suffix = new StringBuilder().append(' ').append(path).append('?').append(uri.getQuery()).toString();
                        }

                        builder = new StringBuilder();
                        builder.append('!');
                        builder.append(uri.getHost());
                        builder.append(" :");
                    } else {
                        String path = uri.getPath();
                        if (uri.getQuery() == null) {
                            if (path != null && path.length() > 2) {
                                suffix = new StringBuilder().append(' ').append(path).toString();
                            }
                        } else {
                            suffix = new StringBuilder().append(' ').append(path).append('?').append(uri.getQuery()).toString();
                        }

                        builder = new StringBuilder();
                        builder.append('!');
                        builder.append(tabUri.getHost());
                        builder.append(" : ");
                        builder.append(uri.getHost());
                    }

                    BrowserSettings.appendCustomFilter(builder.append(suffix).toString());
                } catch (Exception e) {
                    // On any exception only the URL's host is appended, without the leading '!'.
                    BrowserSettings.appendCustomFilter(uri.getHost());
                }

                return;
            }
            default: {
                String folderName = (String) this.payload;
                String url = (String) this.target;
                String title = (String) this.extra;
                try {
                    // Writes only into a folder under FileUtils.tempDir that already exists. A
                    // missing folder is skipped, not created.
                    File folder = new File(FileUtils.tempDir, folderName);
                    if (folder.exists()) {
                        FileUtils.writeFileMode(new File(folder, "URL"), url, false);
                        FileUtils.writeFileMode(new File(folder, "TITLE"), title, false);
                        // ICON is created empty only when absent, so an existing icon file is
                        // kept, while URL and TITLE are written on every run.
                        File iconFile = new File(folder, "ICON");
                        if (!iconFile.exists()) {
                            iconFile.createNewFile();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }
        }
    }

    /**
     * Slot order here is target, payload, extra. Every call whose first argument is a MainActivity
     * lands here.
     */
    public BrowserTask(MainActivity activity, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.target = activity;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Payload comes first. This constructor is picked when the first argument is not a
     * KeyEvent.Callback, such as a Bitmap for kind 11 or a String for the default branch.
     */
    public BrowserTask(Object payload, Object target, Object extra, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Fixes kind at 4 and puts close, tab and activity into the slots that case 4 reads.
     */
    public BrowserTask(RefreshTask close, BrowserTab tab, MainActivity activity) {
        this.kind = 4;
        this.payload = close;
        this.extra = tab;
        this.target = activity;
    }
}

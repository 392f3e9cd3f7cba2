package br.marcelo.monumentbrowser.downloadService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;

import app.layout.SettingsRow;
import app.layout.StyledTextView;
import app.layout.TouchLabelLayout;
import app.tasks.ActionTask;
import app.tasks.DownloadTask;
import app.tasks.FileUtils;
import app.tasks.StatusUpdateTask;
import app.tasks.StatusBarTheme;
import app.util.FileScanner;
import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.DownloadUtils;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.Notifier;
import br.marcelo.monumentbrowser.R;
import kotlin.jvm.internal.Ref;

/**
 * Starts downloads on worker threads. Actions: "SAVE_HISTORY" (url, Referer, autorename, dlfile)
 * for a file, ".m3u8" (url, token, dlfile) for an HLS stream, "resume" (dlfolder) to continue a
 * stopped download folder, "STOP_ALL" to stop every download. Stops itself when no job runs.
 */
public final class DownloadService extends Service {
    // jobs started here whose thread has not yet called Notifier.finish()
    private static int running = 0;
    private static volatile DownloadService current;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        current = this;
    }

    @Override
    public void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MainActivity activity = FileScanner.instance;
        String action = intent == null ? null : intent.getAction();
        // The rows are views of the activity, so nothing starts without one.
        if (activity != null && action != null) {
            try {
                handle(intent, action, activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        synchronized (DownloadService.class) {
            if (running == 0) {
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    private void handle(Intent intent, String action, MainActivity activity) {
        switch (action) {
            case "SAVE_HISTORY": {
                String url = intent.getStringExtra("url");
                File file = new File(intent.getStringExtra("dlfile"));
                Ref.ObjectRef<String> source = new Ref.ObjectRef<>();
                source.element = url;
                Ref.ObjectRef<String> referer = new Ref.ObjectRef<>();
                referer.element = intent.getStringExtra("Referer");
                DownloadState state = newEntry(activity, file, R.string.pause);
                // autorename: the user kept the suggested name, so the server's name may replace it
                start(new DownloadTask(state, null, source, file, referer, intent.getBooleanExtra("autorename", false), activity, new Notifier()));
                break;
            }
            case ".m3u8": {
                String url = intent.getStringExtra("url");
                String token = intent.getStringExtra("token");
                File file = new File(intent.getStringExtra("dlfile"));
                DownloadState state = newEntry(activity, file, R.string.cancel);
                // The notification's pause action sends downloadDir back; an HLS job has no folder
                // of its own here, so its file stands in.
                state.downloadDir = file;
                synchronized (DownloadService.class) {
                    running++;
                }
                try {
                    // ActionTask 0 builds the HlsDownload and starts HlsDownloadTask on its own
                    // thread, which ends with Notifier.finish().
                    new ActionTask(url, file, token == null ? url : token, activity, state, 0).run();
                } catch (RuntimeException e) {
                    jobFinished();
                    throw e;
                }
                break;
            }
            case "resume": {
                File folder = new File(intent.getStringExtra("dlfolder"));
                Ref.ObjectRef<String> source = new Ref.ObjectRef<>();
                source.element = FileUtils.readFile(new File(folder, "URL"));
                File file = new File(FileUtils.readFile(new File(folder, "PATH")));
                DownloadState state = null;
                for (DownloadState listed : DownloadUtils.downloads) {
                    if (listed.downloadDir != null && listed.downloadDir.getPath().equals(folder.getPath())) {
                        state = listed;
                    }
                }
                if (state == null) {
                    state = newEntry(activity, file, R.string.pause);
                    state.downloadDir = folder;
                }
                // With a saved folder DownloadTask reads the referer file itself.
                start(new DownloadTask(state, folder, source, file, new Ref.ObjectRef<String>(), false, activity, new Notifier()));
                break;
            }
            case "STOP_ALL":
                for (DownloadState listed : DownloadUtils.downloads) {
                    listed.cancelFlag.cancelled = true;
                }
                break;
        }
    }

    private static void start(Runnable job) {
        synchronized (DownloadService.class) {
            running++;
        }
        new Thread(job).start();
    }

    /** Called through Notifier.finish() when a download thread ends. */
    public static void jobFinished() {
        synchronized (DownloadService.class) {
            if (running > 0) {
                running--;
            }
            if (running == 0 && current != null) {
                current.stopSelf();
            }
        }
    }

    /**
     * Builds the row of a new download and lists it in DownloadUtils.downloads. While it runs, the
     * first button stops it and the second also removes the row; after a stop or failure
     * DownloadTask.ButtonSetup / DownloadRetryTask give the buttons their resume/restart actions.
     */
    public static DownloadState newEntry(MainActivity activity, File file, int stopLabel) {
        DownloadState state = new DownloadState(activity);
        int accent = StatusBarTheme.getAccentColor();
        TouchLabelLayout row = new TouchLabelLayout(activity, 0);
        state.container = row;

        LinearLayout header = new LinearLayout(activity);
        header.setGravity(16);
        state.titleView = new StyledTextView(activity, file.getName(), accent, 15.0f, 1.0f);
        state.titleView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        header.addView(state.titleView);
        SettingsRow menu = new SettingsRow(activity, 0xe5d4);
        header.addView(menu);
        row.addView(header);

        state.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        state.progressBar.setIndeterminate(true);
        row.addView(state.progressBar);
        state.statusView = new StyledTextView(activity, "", accent, 12.0f, 0.8f);
        row.addView(state.statusView);

        state.buttonsLayout = new LinearLayout(activity);
        state.primaryRow = new SettingsRow(activity.getString(stopLabel), 0, activity);
        state.secondaryRow = new SettingsRow(activity.getString(R.string.remove), 0, activity);
        state.primaryRow.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        state.secondaryRow.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        state.buttonsLayout.addView(state.primaryRow);
        state.buttonsLayout.addView(state.secondaryRow);
        row.addView(state.buttonsLayout);
        state.primaryRow.setOnClickListener(v -> state.cancelFlag.cancelled = true);
        state.secondaryRow.setOnClickListener(v -> {
            state.cancelFlag.cancelled = true;
            DownloadUtils.downloads.remove(state);
            new StatusUpdateTask(state, 2).run();
        });

        state.outputFile = file;
        // ActionTask 4: tap opens the finished file, long press and the menu glyph show the menu.
        new ActionTask(row, menu, state, activity, file).run();
        DownloadUtils.downloads.add(state);
        return state;
    }
}

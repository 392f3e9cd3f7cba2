package br.marcelo.monumentbrowser.downloadService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.DownloadUtils;
import br.marcelo.monumentbrowser.MainActivity;

/**
 * Target of the download notification's buttons (DownloadState.buildNotification): action "pause"
 * with extra "dlfolder" stops that download; any other action with extra "file:" opens the file.
 */
public final class NotificationActionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("pause".equals(intent.getAction())) {
                String folder = intent.getStringExtra("dlfolder");
                for (DownloadState state : DownloadUtils.downloads) {
                    if (state.downloadDir != null && state.downloadDir.getPath().equals(folder)) {
                        state.cancelFlag.cancelled = true;
                    }
                }
            } else if (intent.getStringExtra("file:") != null) {
                openFile(this, new File(intent.getStringExtra("file:")));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Shows the file in the app the system picks for its type, like MainActivity.openFile. */
    public static void openFile(Context context, File file) {
        try {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".files", file), type == null ? "*/*" : type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens a file from the downloads list; the object itself is not kept. */
    public static final class FileOpener {
        public FileOpener(File file, MainActivity activity) {
            openFile(activity, file);
        }
    }
}

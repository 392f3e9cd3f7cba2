package app.tasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Full-page screenshot: draws the captured Picture into a bitmap and writes it to the file as
 * PNG. Runs on a worker thread; onDone (a ToastTask, which touches views) is posted to the UI
 * thread after a successful save. An empty picture or a failure (e.g. out of memory on a very
 * long page) saves nothing and skips onDone.
 */
public final class PictureSaveTask implements Runnable {
    public final Picture picture;
    public final File file;
    public final Runnable onDone;

    public PictureSaveTask(Picture picture, File file, Runnable onDone) {
        this.picture = picture;
        this.file = file;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        try {
            int width = picture.getWidth();
            int height = picture.getHeight();
            if (width <= 0 || height <= 0) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Pages without a background would come out transparent.
            canvas.drawColor(Color.WHITE);
            picture.draw(canvas);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            bitmap.recycle();
        } catch (Throwable failed) {
            return;
        }
        if (onDone != null) {
            new Handler(Looper.getMainLooper()).post(onDone);
        }
    }
}

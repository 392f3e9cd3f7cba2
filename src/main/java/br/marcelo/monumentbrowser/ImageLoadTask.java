/*
 * Swaps a tile's label icon for a rounded favicon of a URL's host. run reads and decodes the
 * cached image on the calling thread, then posts the view changes to the UI thread. There the
 * image is inserted as the tile's first child in place of the icon label. A missing host, no
 * cached file, or an exception before the post leaves the tile unchanged.
 */
package br.marcelo.monumentbrowser;

import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

import br.marcelo.monumentbrowser.FileGridView.FileTile;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import app.layout.Dimens;
import app.tasks.FileUtils;

public final class ImageLoadTask implements Runnable {
    public final FileTile item;
    public final String url;

    @Override
    public void run() {
        RoundedBitmapDrawable drawable;
        try {

            String host = Uri.parse(url).getHost();
            if (host == null) return;
            File favicon = FileUtils.findCachedImage(host);
            if (favicon == null) return;
            FileInputStream inputStream = new FileInputStream(favicon);
            drawable = RoundedBitmapDrawableFactory.create(item.getResources(), inputStream);
            inputStream.close();
            // The corner radius is 30% of the bitmap width, e.g. a 64-pixel favicon gets corners
            // of 19.2 pixels.
            drawable.setCornerRadius(drawable.getBitmap().getWidth() * .30f);
            item.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    item.icon = new ImageView(item.activity);
                    int size = Dimens.scaleByDensity(12);
                    // These edits change the grid's own iconParams object, not a copy, so any
                    // other view holding that object is affected as well.
                    item.grid.iconParams.width = Dimens.scaleByDensity(26);
                    item.grid.iconParams.setMargins(size, size, size, size);
                    item.icon.setLayoutParams(item.grid.iconParams);
                    item.icon.setImageDrawable(drawable);
                    item.removeView(item.iconLabel);
                    item.addView(item.icon, 0);
                    Dimens.elevation.applyElevation(item.icon, 10);
                }
            });
        } catch (Exception ex) {
        }
    }

    public ImageLoadTask(FileTile item, String url) {
        this.item = item;
        this.url = url;
    }
}

package br.marcelo.monumentbrowser;

import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

import br.marcelo.monumentbrowser.FileGridView.FileItem;
import graphics.SvgDocument;
import graphics.SvgDocument2;
import graphics.SvgLoader;
import app.layout.Dimens;
import tasks.FileUtils;

/**
 * Runs off the UI thread. It loads the cached icon for the url's host and replaces the item's text
 * icon with an image.
 */
public final class ImageLoadTask implements Runnable {
    public final FileItem item;
    public final String url;

    @Override
    public void run() {
        SvgDocument svgDocument;
        try {

            String host = Uri.parse(url).getHost();
            // Returns without change when the url has no host or no cached icon exists.
            if (host == null) return;
            File favicon = FileUtils.findCachedImage(host);
            if (favicon == null) return;
            FileInputStream inputStream = new FileInputStream(favicon);
            svgDocument = SvgLoader.load(item.getResources(), inputStream);
            // The corner radius is 30% of the width; a 64-wide image gets a radius of 19.2.
            svgDocument.setRadius(svgDocument.width * .30f);
            inputStream.close();
            final SvgDocument value = svgDocument;
            // View changes are posted to the UI thread.
            item.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    item.icon = new ImageView(item.activity);
                    int size = Dimens.scaleByDensity(12);
                    // iconParams belongs to the grid and is shared, so these sizes apply to every
                    // item using it.
                    item.gridView.iconParams.width = Dimens.scaleByDensity(26);
                    item.gridView.iconParams.setMargins(size, size, size, size);
                    item.icon.setLayoutParams(item.gridView.iconParams);
                    item.icon.setImageDrawable((SvgDocument2) value);
                    item.removeView(item.iconLabel);
                    // Inserted at index 0 so the image takes the removed label's place.
                    item.addView(item.icon, 0);
                    Dimens.elevation.apply(item.icon, 10);
                }
            });
        } catch (Exception ex) {
        }
    }

    public ImageLoadTask(FileItem item, String url) {
        this.item = item;
        this.url = url;
    }
}

/*
 * Click handler with two jobs chosen by mode. Modes 0 and 1 behave the same: they show the section
 * header, hide the load-more view and ask the activity to fill the section from a file. Mode 2
 * opens a saved page: it sets up a fresh tab, copies the saved title, URL and icon files into that
 * tab's folder under the temp directory, and loads the folder's HTML from disk. The three Object
 * fields hold views in modes 0 and 1 and Files in mode 2, and each branch casts them back.
 */
package app.tasks;

import android.view.View;
import android.widget.LinearLayout;

import app.layout.TouchLabelLayout;

import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class SectionClickListener implements View.OnClickListener {
    /**
     * The first constructor stores whatever mode it gets; any value other than 0 or 1 falls to the
     * default branch, whose File casts throw ClassCastException on the view fields.
     */
    public final int mode;
    public final MainActivity activity;
    public final File file;
    /**
     * A TouchTrackingLayout in modes 0 and 1, the URL file in mode 2.
     */
    public final Object sectionView;
    /**
     * A TouchLabelLayout in modes 0 and 1, the icon file in mode 2.
     */
    public final Object loadMoreView;
    /**
     * The LinearLayout to fill in modes 0 and 1, the saved-page folder in mode 2.
     */
    public final Object layoutOrFolder;

    public SectionClickListener(TouchTrackingLayout sectionView, TouchLabelLayout loadMoreView, MainActivity activity, File file, LinearLayout section, int mode) {
        this.mode = mode;
        this.sectionView = sectionView;
        this.loadMoreView = loadMoreView;
        this.activity = activity;
        this.file = file;
        this.layoutOrFolder = section;
    }

    public SectionClickListener(MainActivity activity, File titleFile, File urlFile, File iconFile, File folder) {
        this.mode = 2;
        this.activity = activity;
        this.file = titleFile;
        this.sectionView = urlFile;
        this.loadMoreView = iconFile;
        this.layoutOrFolder = folder;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                TouchTrackingLayout sectionName = (TouchTrackingLayout) sectionView;
                TouchLabelLayout loadmore = (TouchLabelLayout) loadMoreView;
                MainActivity activity1 = this.activity;
                File file1 = this.file;
                LinearLayout section = (LinearLayout) layoutOrFolder;
                Intrinsics.checkNotNullParameter(sectionName, "$sectionName");
                Intrinsics.checkNotNullParameter(loadmore, "$loadmore");
                Intrinsics.checkNotNullParameter(activity1, "this$0");
                Intrinsics.checkNotNullParameter(file1, "$file");
                Intrinsics.checkNotNullParameter(section, "$section");
                // The header is shown and load-more hidden before populateSection runs, the
                // reverse of ToggleSectionClickListener.
                sectionName.setVisibility(View.VISIBLE);
                loadmore.setVisibility(View.GONE);
                activity1.populateSection(file1, section);
                return;

            case 1:
                TouchTrackingLayout sectionName2 = (TouchTrackingLayout) sectionView;
                TouchLabelLayout loadmore2 = (TouchLabelLayout) loadMoreView;
                MainActivity activity2 = this.activity;
                File file2 = this.file;
                LinearLayout section2 = (LinearLayout) layoutOrFolder;
                Intrinsics.checkNotNullParameter(sectionName2, "$sectionName");
                Intrinsics.checkNotNullParameter(loadmore2, "$loadmore");
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                Intrinsics.checkNotNullParameter(file2, "$file");
                Intrinsics.checkNotNullParameter(section2, "$section");
                sectionName2.setVisibility(View.VISIBLE);
                loadmore2.setVisibility(View.GONE);
                activity2.populateSection(file2, section2);
                return;

            default:
                MainActivity secItem = this.activity;
                File titleFile = this.file;
                File urlFile = (File) sectionView;
                File iconFile = (File) loadMoreView;
                File folder = (File) layoutOrFolder;

                Intrinsics.checkNotNullParameter(secItem, "this$0");
                Intrinsics.checkNotNullParameter(titleFile, "$titleFile");
                Intrinsics.checkNotNullParameter(urlFile, "$urlFile");
                Intrinsics.checkNotNullParameter(iconFile, "$icon");
                Intrinsics.checkNotNullParameter(folder, "$folder");

                // Existing tabs are cleared first; then the current tab is minimized, or, when
                // there is none, the home page is closed instead.
                secItem.clearTabs();
                if (secItem.currentTab != null) {
                    secItem.currentTab.minimize();
                } else {
                    secItem.CloseHomePage(null);
                }

                BrowserTab tab = secItem.newTab();
                tab.refreshLayout();

                // Each copy targets tempDir/<tabFolder>/NAME, so the tab must already exist, since
                // its folder comes from newTab.
                FileUtils.copyFile(titleFile, new File(
                        FileUtils.tempDir,
                        tab.tabFolder + "/TITLE"
                ));

                FileUtils.copyFile(urlFile, new File(
                        FileUtils.tempDir,
                        tab.tabFolder + "/URL"
                ));

                FileUtils.copyFile(iconFile, new File(
                        FileUtils.tempDir,
                        tab.tabFolder + "/ICON"
                ));

                // The title file is copied a second time, under the name .close.
                FileUtils.copyFile(titleFile, new File(
                        FileUtils.tempDir,
                        tab.tabFolder + "/.close"
                ));

                // The reset comes after the four copies and before the file URL is loaded.
                tab.webView.reset();

                File indexHtml = new File(folder, "index.html");
                StringBuilder builder = new StringBuilder();
                builder.append("file://");

                String urlPath = indexHtml.exists()
                        ? indexHtml.getAbsolutePath()
                        : new File(folder, "index.mht").getAbsolutePath();

                tab.webView.loadUrl(builder.append(urlPath).toString());
                return;
        }
    }
}

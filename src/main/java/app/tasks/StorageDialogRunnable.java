/*
 * Mode 0 shows a Storage popup that lists the public Download folder and each app-specific
 * external files directory, with free, total and used space. Tapping a row passes that directory
 * to a ValueSetterFunction bound to the given CustomHomeView. Any other mode deletes the
 * activity's custom home file and deactivates that view. The dialog is shown before its rows are
 * built, and rows are appended to the panel already inside it.
 */
package app.tasks;

import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.layout.CustomHomeView;
import app.layout.Dimens;
import app.layout.PopupDialog;
import app.layout.StyledTextView;


import br.marcelo.monumentbrowser.DownloadUtils;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;

import kotlin.jvm.internal.Intrinsics;


import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public final class StorageDialogRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final CustomHomeView customHome;

    public StorageDialogRunnable(MainActivity activity, CustomHomeView customHome, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.customHome = customHome;
    }

    @Override
    public final void run() {
        switch (mode) {

            case 0:

                MainActivity activity1 = this.activity;
                CustomHomeView customHome1 = this.customHome;

                Intrinsics.checkNotNullParameter(activity1, "this$0");
                Intrinsics.checkNotNullParameter(customHome1, "$CUSTOM_DL_LOCATION");

                // One setter wraps the custom home view, and every row's click listener receives
                // this same instance.
                ValueSetterFunction setter = new ValueSetterFunction(customHome1);
                PopupDialog pdialog1 = new PopupDialog(activity1, StatusBarTheme.themeIndex);
                // An ARGB value with alpha 0x50, giving a partly transparent white backdrop.
                pdialog1.setBackgroundColor(0x50ffffff);

                LinearLayout panel1 = new LinearLayout(activity1);
                panel1.setOrientation(LinearLayout.VERTICAL);

                StyledTextView title1 = new StyledTextView(panel1.getContext());
                title1.setText("Storage");
                title1.setTextSize(15.0f);
                title1.setTextColor(0xffd81b60);

                int verticalPadding1 = Dimens.verticalPadding;
                title1.setPadding(0, verticalPadding1, 0, verticalPadding1);

                title1.setTypeface(title1.getTypeface(), Typeface.BOLD);
                title1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                title1.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                panel1.addView(title1);

                pdialog1.column.addView(panel1);
                // Width is 90 percent of the screen, truncated: a screenWidth of 1080 gives 972,
                // and the height wraps its content.
                pdialog1.setContentSize((int) (activity1.screenWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                // Shown before the storage rows exist; later rows go into panel1, which is already
                // in the dialog.
                pdialog1.show(activity1.rootLayout, null);

                // getExternalFilesDirs returns one entry per shared volume, primary first, and an
                // entry can be null when its volume is unavailable.
                File[] storageList = activity1.getExternalFilesDirs(null);
                File internalDir = new File(Environment.getExternalStorageDirectory(), "/Download/");

                ArrayList<File> storageOptions = new ArrayList<>();
                // The Download folder is added first, so it is entry 0 and the external
                // directories follow from index 1.
                storageOptions.add(internalDir);

                // If the array itself were null, this throws after the dialog is on screen,
                // leaving only its title.
                Intrinsics.checkNotNullExpressionValue(storageList, "externalStorages");
                storageOptions.addAll(Arrays.asList(storageList));

                // These LayoutParams objects are created once and shared by every row and icon.
                LinearLayout.LayoutParams row1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                int padding1 = Dimens.padding;
                row1.setMargins(padding1, 0, padding1, Dimens.verticalPadding);

                // The icon is a square five padding units wide; a padding of 8 gives 40 by 40.
                LinearLayout.LayoutParams iconLp1 = new LinearLayout.LayoutParams(
                        5 * Dimens.padding, 5 * Dimens.padding);

                int margin1 = Dimens.padding;
                iconLp1.setMargins(margin1, margin1, margin1, margin1);

                for (File storage : storageOptions) {
                    // A null entry, an unavailable volume, gets no row.
                    if (storage == null) {
                        continue;
                    }
                    // Null entries were skipped just above, so this check cannot fail here.
                    Intrinsics.checkNotNullExpressionValue(storage, "storages");
                    File device = storage;

                    LinearLayout option1 = new LinearLayout(activity1);
                    option1.setOrientation(LinearLayout.HORIZONTAL);
                    option1.setGravity(Gravity.CENTER_VERTICAL);
                    option1.setLayoutParams(row1);
                    option1.setBackgroundResource(R.drawable.pressed_effect);

                    // The icon text is a single glyph drawn with Dimens.iconTypeface on a
                    // transparent background.
                    StyledTextView icon1 = StyledTextView.createTitleView(activity1);
                    icon1.setTextSize(28.0f);
                    icon1.setTypeface(Dimens.iconTypeface);
                    icon1.setLayoutParams(iconLp1);
                    icon1.setMinimumWidth(5 * Dimens.padding);
                    icon1.setMinimumHeight(icon1.getMinimumWidth());
                    icon1.setBackgroundColor(0);
                    icon1.setText("\uE24D");
                    icon1.setTextColor(0xffd81b60);

                    LinearLayout right1 = new LinearLayout(activity1);
                    right1.setOrientation(LinearLayout.VERTICAL);

                    StyledTextView label1 = new StyledTextView(activity1);
                    String path1 = device.getPath();
                    Intrinsics.checkNotNullExpressionValue(path1, "store.path");

                    // Only a path containing "/Download" is labeled "Internal ". Other rows show
                    // their list index; for example, the second entry reads "Storage 1". indexOf
                    // returns the first equal entry, so duplicate paths share a number.
                    label1.setText(path1.contains("/Download")
                            ? "Internal "
                            : new StringBuilder("Storage ").append(storageOptions.indexOf(device)).toString());

                    label1.setMaxLines(1);
                    label1.setEllipsize(TextUtils.TruncateAt.END);
                    label1.setTextColor(StatusBarTheme.getAccentColor());

                    int labelPadding1 = Dimens.padding;
                    label1.setPadding(labelPadding1, labelPadding1, labelPadding1, Dimens.smallSpace);

                    right1.addView(label1);

                    StyledTextView info1 = new StyledTextView(activity1);
                    StringBuilder sb1 = new StringBuilder();
                    // Used space is total minus free: a volume with 64 GB total and 20 GB free
                    // shows 44 GB used, each value formatted by formatSize.
                    sb1.append(device.getPath()).append("\n")
                            .append(DownloadUtils.formatSize(device.getFreeSpace()))
                            .append(" free of ")
                            .append(DownloadUtils.formatSize(device.getTotalSpace()))
                            .append(" & ")
                            .append(DownloadUtils.formatSize(device.getTotalSpace() - device.getFreeSpace()))
                            .append(" used");

                    info1.setText(sb1.toString());
                    info1.setTextSize(11.5f);
                    info1.setAlpha(0.8f);
                    info1.setEllipsize(TextUtils.TruncateAt.END);
                    info1.setTextColor(StatusBarTheme.getAccentColor());

                    int infoPadding1 = Dimens.padding;
                    info1.setPadding(infoPadding1, 0, infoPadding1, infoPadding1);
                    right1.addView(info1);

                    option1.addView(icon1);
                    option1.addView(right1);
                    // Mode 2 of SwitchClickListener receives the shared setter, this row's
                    // directory and the dialog.
                    option1.setOnClickListener(new SwitchClickListener(setter, device, pdialog1, 2));

                    panel1.addView(option1);
                }
                return;

            default:

                MainActivity activity2 = this.activity;
                CustomHomeView customHome2 = this.customHome;

                Intrinsics.checkNotNullParameter(activity2, "this$0");
                Intrinsics.checkNotNullParameter(customHome2, "$CUSTOM_HOME");

                // The delete result is ignored, so the view is deactivated even if the file was
                // missing or could not be removed.
                activity2.getCustomHomeFile().delete();
                customHome2.setActivated(false);
                return;
        }
    }
}

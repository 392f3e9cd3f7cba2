package app.tasks;

import br.marcelo.monumentbrowser.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateTitleProvider extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function0<String> {
    public final File file;
    public final String fallbackTitle;
    public final MainActivity activity;

    // The history directory itself gets the fallback title; other files are named by a timestamp in milliseconds.
    @Override
    public String invoke() {
        if (file.getName().equals(FileUtils.historyDir.getName())) {
            return fallbackTitle;
        }
        Calendar calendar = Calendar.getInstance();
        String name = file.getName();
        // Any other name must parse as a long, or NumberFormatException is thrown. The calendar
        // uses the default time zone.
        calendar.setTime(new Date(Long.parseLong(name)));
        activity.getClass();
        String dayLabel = MainActivity.getDayLabel(calendar);
        activity.getClass();
        // Day and year are both unpadded. The month abbreviation follows the default locale.
        return dayLabel + " - " + new SimpleDateFormat("MMM").format(calendar.getTime()) + ' ' + calendar.get(Calendar.DAY_OF_MONTH) + ' ' + calendar.get(Calendar.YEAR);
    }

    public DateTitleProvider(File file, String fallbackTitle, MainActivity activity) {
        super(0);
        this.file = file;
        this.fallbackTitle = fallbackTitle;
        this.activity = activity;
    }
}

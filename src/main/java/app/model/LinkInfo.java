package app.model;

/**
 * One history entry, as HistoryWriter writes it ("title\nurl\ntime\n\n"): the title, the URL and
 * the time stamp.
 */
public final class LinkInfo {
    public String title;
    public String url;
    public String time;

    /**
     * The int is the entry kind; ParseEntriesTask passes 1 and nothing reads it back.
     */
    public LinkInfo(int kind) {
    }
}

package app.model;

/**
 * One history entry, as HistoryWriter writes it ("title\nurl\ntime\n\n"): first is the title,
 * second the URL and third the time stamp. The values are Strings; readers cast them.
 */
public final class LinkInfo {
    public Object first;
    public Object second;
    public Object third;

    /**
     * The int is the entry kind; ParseEntriesTask passes 1 and nothing reads it back.
     */
    public LinkInfo(int kind) {
    }
}

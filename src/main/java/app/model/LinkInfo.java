package app.model;

/**
 * One history entry, as HistoryWriter writes it ("title\nurl\ntime\n\n"): the title, the URL and
 * the time stamp. The values are Strings; readers cast them.
 */
public final class LinkInfo {
    public Object title;
    public Object url;
    public Object time;

    /**
     * The int is the entry kind; ParseEntriesTask passes 1 and nothing reads it back.
     */
    public LinkInfo(int kind) {
    }
}

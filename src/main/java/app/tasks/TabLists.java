package app.tasks;

import app.layout.ListItem;

import java.util.ArrayList;

/**
 * Both lists start null, so they must be assigned before anything reads them.
 */
public final class TabLists
{
    public static ArrayList<ListItem> secondary;
    public static ArrayList<ListItem> primary;
}

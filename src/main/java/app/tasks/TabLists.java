/*
 * Holds two shared static lists of IntValueListener; nothing here creates them, so both start as
 * null.
 */
package app.tasks;

import app.layout.IntValueListener;

import java.util.ArrayList;

public final class TabLists
{
    public static ArrayList<IntValueListener> secondary;
    public static ArrayList<IntValueListener> primary;
}

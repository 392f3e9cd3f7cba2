/*
 * Normalizes a host list typed by the user, writes it to the file held in the shared reference,
 * then reloads either the whitelist or the filter lists. Text is split on commas and line breaks,
 * short entries are dropped, and the rest are joined one per line. Text of three characters or
 * fewer deletes the file instead.
 */
package app.tasks;

import br.marcelo.monumentbrowser.BrowserSettings;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class HostListWriter implements Runnable {
    /**
     * Holder whose element is the target File; it is read once at the start of run.
     */
    public final ObjectRef hostList;
    public final String fullText;
    /**
     * Chooses what is reloaded afterwards: true reloads the whitelist, false the filter lists.
     */
    public final boolean showMainScreen;

    public HostListWriter(ObjectRef objectref, String s, boolean flag) {
        this.hostList = objectref;
        this.fullText = s;
        this.showMainScreen = flag;
    }

    @Override
    public final void run() {
        String s;
        ObjectRef objectref = this.hostList;
        String s1 = this.fullText;
        boolean flag = this.showMainScreen;
        Intrinsics.checkNotNullParameter(objectref, "$HOST_LIST");
        Intrinsics.checkNotNullParameter(s1, "$full_text");
        try {
            File file = (File) objectref.element;
            if (s1.length() > 3) {
                List list = StringsKt.lines(s1.replace(",", "\n"));
                ArrayList arraylist = new ArrayList();
                String str;
                for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                    String s2 = (String) iterator.next();
                    // Lines of two characters or fewer are dropped, which also removes the blank
                    // lines left by doubled or trailing commas.
                    if (s2.length() <= 2) {
                        // skip
                    } else {
                        // Entries starting with ! keep their spaces and case. All others lose
                        // every space and are lowercased, so " Ads.Example.com" becomes
                        // "ads.example.com".
                        if (s2.startsWith("!")) {
                            str = s2;
                        } else {
                            str = s2.replace(" ", "").toLowerCase();
                            Intrinsics.checkNotNullExpressionValue(str, "this as java.lang.String).toLowerCase()");
                        }
                        arraylist.add(str);
                    }
                }
                Iterator iterator1 = arraylist.iterator();
                int i = 0;
                for (s = ""; iterator1.hasNext(); i++) {
                    String s5 = (String) iterator1.next();
                    StringBuilder stringbuilder;
                    // No newline follows the last entry, so the file does not end with a blank
                    // line.
                    if (i == arraylist.size() - 1) {
                        stringbuilder = new StringBuilder();
                        stringbuilder.append(s);
                        stringbuilder.append(s5);
                    } else {
                        stringbuilder = new StringBuilder();
                        stringbuilder.append(s);
                        stringbuilder.append(s5);
                        stringbuilder.append("\n");
                    }
                    s = stringbuilder.toString();
                }

                FileUtils.writeFileMode(file, s, false);
            } else {
                file.delete();
            }
        } catch (Exception ignored) {
        }
        // The reload runs even when the write failed, so the in-memory lists follow whatever the
        // file now holds.
        if (flag) {
            BrowserSettings.loadWhitelist();
        } else {
            BrowserSettings.loadFilterLists();
        }
    }
}

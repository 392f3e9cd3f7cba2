/*
 * A Kotlin one-argument function that shows a chosen string on a CustomHomeView, switches on the
 * custom download location setting, and returns Unit.
 */
package app.tasks;

import app.layout.CustomHomeView;
import br.marcelo.monumentbrowser.BrowserSettings;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ValueSetterFunction extends Lambda implements Function1 {
    public final CustomHomeView target;

    @Override
    public final Object invoke(Object object) {
        String it = (String) object;
        // A null argument throws before either change is made, so the view and the setting stay as
        // they were.
        Intrinsics.checkNotNullParameter(it, "it");
        this.target.setValue(it);
        BrowserSettings.setSaveDownloadsOnCustom(true);
        return Unit.INSTANCE;
    }

    public ValueSetterFunction(CustomHomeView customHomeView) {
        super(1);
        this.target = customHomeView;
    }
}

package app.tasks;

import app.layout.CustomHomeView;
import br.marcelo.monumentbrowser.BrowserSettings;
import d1.Unit;
import f1.Function1;
import g1.Intrinsics;
import g1.Lambda;

/**
 * Callback for a chosen download location.
 */
public final class ValueSetterFunction extends Lambda implements Function1 {
    public final CustomHomeView target;

    @Override
    public final Object c(Object object) {
        String it = (String) object;
        Intrinsics.d(it, "it");
        // Shows the new value, then turns on the custom download location setting.
        this.target.setValue(it);
        BrowserSettings.setSaveDownloadsOnCustom(true);
        return Unit.a;
    }

    public ValueSetterFunction(CustomHomeView customHomeView) {
        super();
        this.target = customHomeView;
    }
}

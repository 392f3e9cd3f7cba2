/*
 * Runs a JavaScript snippet in a tab's WebView that picks an icon URL for the current page and
 * hands it to the given callback. The script first looks for the apple-touch-icon with the largest
 * declared size, then the largest sized link whose rel contains icon. It returns early as soon as
 * a size above 190 is found. If no sized icon turns up, it tries a meta itemprop image, then the
 * last link whose rel includes icon, and finally /favicon.ico on the page origin.
 */
package app.tasks;

import android.webkit.ValueCallback;

import br.marcelo.monumentbrowser.BrowserTab;

public final class IconUrlFetcher implements Runnable {
    public final ValueCallback callback;
    public final BrowserTab webView;

    public IconUrlFetcher(BrowserTab browserTab, ValueCallbackDispatcher valueCallbackDispatcher) {
        this.webView = browserTab;
        this.callback = valueCallbackDispatcher;
    }

    @Override
    public final void run() {
        try {
            // Sizes are read from the width part of the sizes attribute, so 180x180 gives 180. The
            // trailing +'' turns the result into a string, and a throw outside the inner try
            // blocks yields 'undefined'. evaluateJavascript delivers the value to the callback
            // JSON-encoded.
            this.webView.webView.evaluateJavascript("(function () {  \n    try { \n    \n     var aa = document.querySelectorAll('link[rel=\"apple-touch-icon\"]');\n     var strs = ''; \n     var higherRes = 0;\n\n     for(var i = 0;i<aa.length;++i){ \n        try{\n            \n            var res = parseInt(aa[i].getAttribute('sizes').split(\"x\")[0])\n            if(res > higherRes) {\n                higherRes = res\n                strs=aa[i].href; \n                if(higherRes > 190) return strs;\n            }\n\n        } catch(e){}\n    }\n\n    var ax = document.querySelectorAll('link[rel~=\"icon\"]');\n    \n    for(var i = 0;i<ax.length;++i){ \n        try{\n            \n            var res = parseInt(ax[i].getAttribute('sizes').split(\"x\")[0])\n            if(res > higherRes) {\n                higherRes = res\n                strs=ax[i].href; \n                if(higherRes > 190) return strs;\n            }\n\n        } catch(e){}\n    }\n\n    \n    if(higherRes > 0) {\n        return strs;\n    }\nvar axGetFromItemProp = document.querySelectorAll('meta[itemprop~=\"image\"]');\n\n        for (var i = 0; i < axGetFromItemProp.length; ++i) {\n            try {\n\n                var src = axGetFromItemProp[i].content;\n\n                strs = new URL(src, window.location.origin).href;\n                return strs;\n            } catch (e) { }\n        }\n    var al = document.querySelectorAll('link');\n\n    for(var i = 0;i<al.length;++i){ \n       try { \n           if(al[i].rel.includes('icon')) { \n                strs=al[i].href; \n           }\n       } catch(e){}  \n    }\n\nif (strs == '') strs = new URL('/favicon.ico', window.location.origin).href;    return strs; \n    } catch(e) {}  \n\n})()+'' ;", this.callback);
        } catch (Exception unused) {
        }
    }
}

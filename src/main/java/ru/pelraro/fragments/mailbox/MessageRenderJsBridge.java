/*
 * Connects a mail WebView's JavaScript to native code. appendScripts injects into the HTML a
 * height callback run on DOMContentLoaded, a contentLoaded function and a renderer script read
 * from assets, and these scripts call back into the two @JavascriptInterface methods by the
 * exposed name. Each callback posts its height to the main thread before handing it to the render
 * status listener, so listener code runs on the UI thread.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.io.IOException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.AssetReader;

@LogConfig(logLevel = Level.V, logTag = "MessageRenderJsBridge")
public class MessageRenderJsBridge {

    /**
     * The injected scripts call methods on a JavaScript object of this name.
     */
    public static final String JS_CLASS_NAME = "MessageRenderJsBridge";
    /**
     * Heights are multiplied by devicePixelRatio, so the listener gets device pixels rather than
     * CSS pixels; for example, 500 CSS pixels at ratio 2 gives 1000.
     */
    public static final String ON_LOADED_CALLBACK = "function contentLoaded() {" +
            JS_CLASS_NAME + ".messageLoaded(document.documentElement.offsetHeight*" +
            "window.devicePixelRatio" + ");}";
    public static final String ON_HEIGHT_COMPUTED_CALLBACK = "(function() { return " +
            JS_CLASS_NAME + ".messageHeightComputed(document.documentElement.offsetHeight* " +
            "window.devicePixelRatio);})";
    /**
     * Registers the height callback to fire once the DOM is parsed, which can be before images and
     * other resources finish loading.
     */
    public static final String ADD_LISTENERS_SCRIPT = "window.addEventListener('DOMContentLoaded', " +
            ON_HEIGHT_COMPUTED_CALLBACK + "); ";

    private static final String JS_RENDERER_FILE_NAME = "renderer_compressed.js";
    private static final Log LOG = Log.getLog(MessageRenderJsBridge.class);
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final RenderStatusListener mRenderStatusListener;

    public MessageRenderJsBridge(RenderStatusListener renderStatusListener) {
        mRenderStatusListener = renderStatusListener;
    }

    @JavascriptInterface
    public void messageHeightComputed(final int height) {
        LOG.d("onMessageHeightComputed. height=" + height);
        // JavaScript interface methods are called on a WebView background thread, so the listener
        // call is posted to the main looper.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderStatusListener.onHeightComputed(height);
            }
        });
    }

    @JavascriptInterface
    public void messageLoaded(final int height) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderStatusListener.onMessageLoaded(height);
            }
        });
    }

    public static String appendScripts(Context context, String url) {
        // String.replace inserts the callback script after every "</head>"; if the markup has
        // none, nothing is inserted.
        String newUrl = url.replace("</head>", "</head>" +
                "<script>" +
                ADD_LISTENERS_SCRIPT +
                ON_LOADED_CALLBACK +  "</script> ");
        try {
            // This second replacement puts the renderer script directly after "</head>", so it
            // lands before the callback script inserted above.
            newUrl = newUrl.replace("</head>", "</head>" +
                    "<script type=\"text/javascript\">" + AssetReader.readText(context, JS_RENDERER_FILE_NAME) +
                    "</script>");
        } catch (IOException e) {
            // If the asset cannot be read, the HTML keeps only the callback scripts and is still
            // returned.
            LOG.e("Cannot load renderer script!", e);
        }
        return newUrl;
    }

}

/*
 * Handles a web script call by having the base script deserialize its parameters into a
 * ScriptModel through MTScriptParamsCallback and passing that model to the callback given at
 * construction. If no callback was supplied, the model is dropped.
 */
package com.renvozo.meitupic.modularmaterialcenter.script;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTScript;
import com.renvozo.webview.utils.UnProguard;

public class ModelRequestScript extends MTScript {

    /**
     * May be null; handleModel checks it before each delivery.
     */
    private ScriptModelCallback callback;

    public ModelRequestScript(Activity activity, CommonWebView webview, Uri scriptUri, ScriptModelCallback callback) {
        super(activity, webview, scriptUri);
        this.callback = callback;
    }


    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback<ScriptModel>(ScriptModel.class) {
            @Override public void onReceiveValue(ScriptModel model) {
                handleModel(model);
            }

            private void handleModel(final ScriptModel model) {
                if (callback != null) {
                    callback.onModelLoaded(model);
                }
            }
        });
        // Returns true as soon as the parameter request is issued, whether or not a model is later
        // delivered.
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }
}

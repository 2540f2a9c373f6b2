// Stand-in for com.evgenii.jsevaluator.interfaces.JsCallback (jsevaluator library): receives the
// result of a script, or the error message when it throws. Both are called on the main thread.
package com.evgenii.jsevaluator.interfaces;

public interface JsCallback {
    void onResult(String result);

    void onError(String errorMessage);
}

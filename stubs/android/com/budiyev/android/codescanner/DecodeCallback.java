/*
 * Stand-in for the code scanner library's callback, which no registry here serves: it receives each
 * code that CodeScanner decodes.
 */
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {

    void onDecoded(Result result);
}

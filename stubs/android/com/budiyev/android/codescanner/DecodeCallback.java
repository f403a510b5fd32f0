/*
 * Stand-in for the code scanner library's callback: it receives each code that CodeScanner decodes.
 */
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {

    void onDecoded(Result result);
}

/*
 * Stand-in for the code scanner library's view: the surface that CodeScanner shows the camera
 * preview on.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A bare SurfaceView here, unlike the library's view, which is a ViewGroup that also draws a frame
 * and buttons.
 */
public class CodeScannerView extends SurfaceView {

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

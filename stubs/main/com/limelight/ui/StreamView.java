// Stand-in for the bundled game-stream client's stream view: a SurfaceView sized to the video's aspect ratio that reports its surface.
package com.limelight.ui;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;

import unnamed.StreamSurfaceCallback;
import unnamed.SurfaceListener;

/**
 * Every protocol draws into this view. It keeps the desired aspect ratio inside the space its
 * parent offers (0 fills it) and, with matchOutputOrientation, turns the ratio so the picture's
 * long edge lies along the view's long edge.
 */
public class StreamView extends SurfaceView {
    public SurfaceListener listener;
    public Surface surface;
    /** The saved output rotation in degrees; the protocols already decode at the rotated size. */
    public final int rotation;
    public boolean matchOutputOrientation;
    public double desiredAspectRatio;

    public StreamView(Context context, boolean matchOutputOrientation, int rotation) {
        super(context);
        this.matchOutputOrientation = matchOutputOrientation;
        this.rotation = rotation;
        getHolder().addCallback(new StreamSurfaceCallback(this));
    }

    public void setOutputCallback(SurfaceListener listener) {
        this.listener = listener;
    }

    public void setDesiredAspectRatio(double ratio) {
        desiredAspectRatio = ratio;
        requestLayout();
    }

    public void setMatchOutputOrientation(boolean match) {
        matchOutputOrientation = match;
        requestLayout();
    }

    /** Fixes the surface's buffer size to the video's, for renderers that copy frames 1:1. */
    public void setSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        double ratio = desiredAspectRatio;
        if (ratio <= 0 || width == 0 || height == 0) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        if (matchOutputOrientation && (ratio > 1) != (width > height)) ratio = 1 / ratio;
        if (width > height * ratio) {
            width = (int) Math.round(height * ratio);
        } else {
            height = (int) Math.round(width / ratio);
        }
        setMeasuredDimension(width, height);
    }
}

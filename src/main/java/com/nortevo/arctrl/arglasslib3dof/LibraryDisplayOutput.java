package com.nortevo.arctrl.arglasslib3dof;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

import unnamed.GlassesDisplayProfile;

/**
 * The display the spatial output goes to, the one the user chose, with the mode to ask for.
 */
public final class LibraryDisplayOutput {
    public final int displayId;
    public final int width;
    public final int height;
    public final float refreshHz;
    public final int modeId;

    public LibraryDisplayOutput(int displayId, int width, int height, float refreshHz, int modeId) {
        this.displayId = displayId;
        this.width = width;
        this.height = height;
        this.refreshHz = refreshHz;
        this.modeId = modeId;
    }

    /** The glasses display, or null when none is connected. */
    public static Display findGlassesDisplay(Context context) {
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        for (Display display : manager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)) {
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                return display;
            }
        }
        return null;
    }

    /**
     * The output display and mode. A wanted profile picks the display mode of its size and rate
     * when the display offers one; otherwise the current mode is kept.
     */
    public static LibraryDisplayOutput observe(Context context, int displayId, GlassesDisplayProfile wanted, boolean opticalMode) {
        Display display = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(displayId);
        if (display == null) {
            throw new IllegalStateException("No output display");
        }
        Display.Mode mode = display.getMode();
        if (wanted != null) {
            for (Display.Mode candidate : display.getSupportedModes()) {
                if (candidate.getPhysicalWidth() == wanted.width && candidate.getPhysicalHeight() == wanted.height
                        && Math.round(candidate.getRefreshRate()) == wanted.refreshRateHz) {
                    mode = candidate;
                    break;
                }
            }
        }
        return new LibraryDisplayOutput(display.getDisplayId(), mode.getPhysicalWidth(), mode.getPhysicalHeight(), mode.getRefreshRate(), mode.getModeId());
    }

    /** Waits up to 10 s for the glasses display that the cooperative runtime brings up. */
    public static Display awaitCooperativeOutput(Context context, BooleanSupplier cancelled) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (true) {
            if (cancelled.getAsBoolean()) {
                throw new CancellationException("Cooperative output cancelled");
            }
            Display display = findGlassesDisplay(context);
            if (display != null) {
                return display;
            }
            if (System.nanoTime() > deadline) {
                throw new IllegalStateException("Glasses display did not appear");
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CancellationException("Interrupted");
            }
        }
    }
}

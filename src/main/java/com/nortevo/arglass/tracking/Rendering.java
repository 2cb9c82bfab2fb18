/*
 * Declares a closeable rendering interface for starting, configuring graphics, and obtaining
 * frames.
 */
package com.nortevo.arglass.tracking;

import unnamed.RenderFrame;

public interface Rendering extends AutoCloseable {
    void start();
    /**
     * Varargs params lets callers pass any number of longs, including none.
     */
    void initSetGraphicContext(int obj_type, long... params);
    void waitFrame();
    RenderFrame acquireFrame();
}

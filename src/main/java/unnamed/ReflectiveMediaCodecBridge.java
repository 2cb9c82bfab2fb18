/*
 * FrameListener that forwards input-surface creation, output-surface changes and close to a codec
 * object through Method handles given to the constructor. It always reports itself unsupported,
 * with a fixed reason. Every reflective call goes through invokeReflective, which turns reflection
 * failures into IllegalStateException.
 */
package unnamed;

import android.hardware.HardwareBuffer;
import android.media.MediaFormat;
import android.view.Surface;

import java.lang.reflect.Method;

public final class ReflectiveMediaCodecBridge implements FrameListener {
    public final Method createInputSurfaceMethod;
    public final Method releaseMethod;
    public final Object robotCodec;
    public final Method setOutputSurfaceMethod;

    public ReflectiveMediaCodecBridge(Object obj, Method method, Method method2, Method method3) {
        this.robotCodec = obj;
        this.setOutputSurfaceMethod = method;
        this.createInputSurfaceMethod = method2;
        this.releaseMethod = method3;
    }

    /**
     * For an InvocationTargetException, the cause is unwrapped so its message and the exception
     * itself reach the caller. Failures with no cause keep their own message and are attached as
     * the cause.
     */
    public final Object invokeReflective(Method method, Object... objArr) {
        try {
            return method.invoke(this.robotCodec, objArr);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause();
            throw new IllegalStateException(cause != null ? cause.getMessage() : e.getMessage(), cause != null ? cause : e);
        }
    }

    @Override
    public final Surface createInputSurface(int i, int i2) {
        // The two ints are boxed as Integer for the reflective call, and the result is cast to
        // Surface.
        return (Surface) invokeReflective(this.createInputSurfaceMethod, Integer.valueOf(i), Integer.valueOf(i2));
    }

    @Override
    public final String getUnsupportedReason(HardwareBuffer hardwareBuffer, MediaFormat mediaFormat) {
        return "Direct decoder output is unavailable";
    }

    @Override
    public final boolean isSupported() {
        return false;
    }

    @Override
    public final void setOutputSurface(Surface surface) {
        invokeReflective(this.setOutputSurfaceMethod, surface);
    }

    @Override
    public final void close() {
        // Passes an empty argument array, so the release method is called with no arguments.
        invokeReflective(this.releaseMethod, new Object[0]);
    }
}

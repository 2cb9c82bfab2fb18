package com.nortevo.arglass.tracking;

import unnamed.FrameSample;

/** A tracked render session and the events it reports to the device runtime. */
public interface RenderSession {
    /** Device events (wearing, SDK events) and the start of output on the glasses. */
    interface DeviceEventListener {
        /** True when the event changed the device state. */
        boolean onDeviceEvent(FrameSample event);

        void onOutputStarted();
    }
}

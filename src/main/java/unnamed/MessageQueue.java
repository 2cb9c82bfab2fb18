/*
 * Keeps four synchronized lists for the stages of message handling, plus a flags word and a code.
 * collectAll returns ready, running and done in that order and leaves out pending, while isEmpty
 * counts all four lists. getCode returns 0 when enabled and fallbackCode otherwise, and isVisible
 * is true when bit 32768 (0x8000) of flags is clear.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class MessageQueue {
    public int fallbackCode;
    public int flags;
    public final boolean enabled;
    public final List pending;
    public final List ready;
    public final List running;
    public final List done;

    public MessageQueue(int flags, boolean enabled, int fallbackCode) {
        this.flags = flags;
        this.fallbackCode = fallbackCode;
        this.enabled = enabled;
        // Each list is wrapped so every single call locks it. collectAll reads three lists one
        // after another, not under one shared lock.
        this.pending = Collections.synchronizedList(new LinkedList());
        this.ready = Collections.synchronizedList(new LinkedList());
        this.running = Collections.synchronizedList(new LinkedList());
        this.done = Collections.synchronizedList(new LinkedList());
    }

    public final ArrayList collectAll() {
        List list = this.ready;
        // The capacity comes from the sizes at that moment and only presizes the result.
        ArrayList all = new ArrayList(this.done.size() + this.running.size() + list.size());
        all.addAll(list);
        all.addAll(this.running);
        all.addAll(this.done);
        return all;
    }

    public final int getCode() {
        return !this.enabled ? this.fallbackCode : 0;
    }

    public final boolean isEmpty() {
        return this.done.size() + this.running.size() + this.ready.size() + this.pending.size() == 0;
    }

    public final boolean isVisible() {
        return (this.flags & 32768) == 0;
    }
}

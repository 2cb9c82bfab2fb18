package unnamed;

import java.io.Serializable;

/** A mutable int shared between a task and the code that schedules it. */
public final class PacketState implements Serializable {
    public int count;
}

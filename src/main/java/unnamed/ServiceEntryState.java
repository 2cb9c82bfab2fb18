package unnamed;

import java.util.concurrent.locks.ReentrantLock;

/** The announce state of one mDNS service and the task driving it, changed under its lock. */
public class ServiceEntryState extends ReentrantLock {
    public ServiceState state;
    public Object task;

    public void setState(ServiceState state) {
        this.state = state;
    }

    public void setTask(Object task) {
        this.task = task;
    }
}

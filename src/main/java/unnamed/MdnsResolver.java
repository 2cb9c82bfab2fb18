package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The shared mDNS clients, one per network, and the services resolved so far by machine name. */
public final class MdnsResolver {
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final ArrayList<MdnsClient> clients = new ArrayList<>();
    public final HashMap<String, PendingMessage[]> resolved = new HashMap<>();

    public synchronized List<MdnsClient> getClients() {
        return new ArrayList<>(clients);
    }

    /** The services known for this machine; null while none has been resolved. */
    public synchronized PendingMessage[] resolveService(String machine) {
        return resolved.get(machine);
    }
}

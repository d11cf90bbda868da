/*
 * Records when each client was added, keyed by the Client object in a HashMap, so callers can see
 * how long it has been running. Every map access is synchronized on this object. The timeout is
 * only stored and returned here. Adding a client that is already present resets its start time.
 */
package JPRT.driver;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunningClients {
    private final Map<Client, Date> client2startTime = new HashMap<Client, Date>();
    private final long timeout;
    public RunningClients(long timeout) {
        this.timeout = timeout;
    }

    public synchronized void add(Client client) {
        // put replaces any earlier start time for the same client.
        client2startTime.put(client, new Date());
    }

    public synchronized void remove(List<Client> clients) {
        for ( Client c : clients ) {
            this.client2startTime.remove( c );
        }
    }

    public synchronized boolean contains(Client client) {
        return client2startTime.containsKey(client);
    }

    public synchronized long timeUsed(Client client) {
        // The client must have been added; otherwise start is null and the next line throws a
        // NullPointerException.
        Date start = client2startTime.get(client);
        // Integer division gives whole seconds, so 2500 ms elapsed yields 2.
        return (new Date().getTime() - start.getTime()) / 1000;
    }

    public long getTimeout() {
        return timeout;
    }
}

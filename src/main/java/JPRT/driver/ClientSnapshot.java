/*
 * Records one status per registered client at a single moment, so callers can split clients into
 * idle (accepting work) and busy without querying again. createClientSnapshot asks each client in
 * turn, copies running time from RunningClients for clients it tracks, and unregisters any client
 * that returns no status. Later changes on the clients are never reflected.
 */
package JPRT.driver;

import JPRT.shared.Globals;
import JPRT.shared.transported.status.ClientStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes a snapshot of client status so that we can handle the results of that snapshot
 * in the face of changing conditions.
 * There is no provision to refresh the status at some later time.
 */
public class ClientSnapshot {

    /**
     * Keys are only clients that answered, so every value is non-null.
     */
    private final Map<Client, ClientStatus> clients;

    private ClientSnapshot(Map<Client, ClientStatus> clients) {
        this.clients = clients;
    }

    private List<Client> getSelectClients(boolean accepting) {
        List<Client> list = new ArrayList<Client>();
        for (Client c: clients.keySet()){
            // A client is kept when its accepting-work flag equals the argument: true selects idle
            // clients, false busy ones.
            if (clients.get(c).isAcceptingWork() == accepting){
                list.add(c);
            }
        }
        return list;
    }

    public boolean allIdle() {
        // An empty snapshot counts as all idle, since the loop never clears the flag.
        boolean retVal = true;
        for (Client c: clients.keySet()){
            if (!clients.get(c).isAcceptingWork()){
                retVal = false;
                break;
            }
        }
        return retVal;
    }

    public List<Client> idleClients() {
        return getSelectClients(true);
    }

    public List<Client> busyClients() {
        return getSelectClients(false);
    }

    public List<Client> allClients() {
        // Lists come from a HashMap, so their order is unspecified and may differ between calls.
        List<Client> list = new ArrayList<Client>();
        for (Client c: clients.keySet()){
            list.add(c);
        }
        return list;
    }

    public List<ClientStatus> allStatus() {
        List<ClientStatus> list = new ArrayList<ClientStatus>();
        for (Client c: clients.keySet()){
            list.add(clients.get(c));
        }
        return list;
    }

    public static ClientSnapshot createClientSnapshot(ClientManager clientManager, RunningClients runningClients) {
        Map<Client, ClientStatus> map = new HashMap<Client, ClientStatus>();
        // Clients are queried one after another over their connections, so building a snapshot
        // takes longer as clients are added.
        for (Client client : clientManager.getClientListCopy()) {
            ClientStatus status = client.getClientStatus();
            // We need to update timing information.
            if (runningClients != null && status != null &&
                runningClients.contains(client)) {
                status.setDuration(runningClients.timeUsed(client));
            }

            // If we cannot get status, it's dead.
            if (status == null) {
                // Unregistering also closes the client's connection, and the client is left out of
                // the map.
                clientManager.unregister(client);
                Globals.detail("A " + client.getPlatform() + " client on host " + client.toString() +
                              " failed to respond. It has been unregistered.");
            }
            else {
                map.put(client, status);
            }
        }
        return new ClientSnapshot(map);
    }
}

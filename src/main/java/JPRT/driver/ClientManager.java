package JPRT.driver;

import JPRT.shared.Globals;
import JPRT.shared.MiscUtils;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.status.ClientStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles and isolates control of all interactions with all of the clients.
 */
public class ClientManager {
    /**
     * Only touched inside synchronized methods; callers iterate over getClientListCopy instead.
     */
    private final List<Client> clients = new ArrayList<Client>();

    public ClientManager() {
    }

    public synchronized void register(Client client) {
        clients.add(client);
    }

    public synchronized void unregister(Client client) {
        // The connection is closed before removal. A client missing from the list is still closed,
        // and remove is then a no-op.
        client.close();
        clients.remove(client);
    }

    /**
     * Not synchronized as a whole. Each client takes the lock separately, so other calls may
     * interleave.
     */
    public void unregister(List<Client> clientsToUnregister) {
        for (Client client : clientsToUnregister) {
            unregister(client);
        }
    }

    /**
     * Iterating this copy lets slow remote calls run without the lock, and lets unregister run
     * during the loop.
     */
    public synchronized List<Client> getClientListCopy() {
        return new ArrayList<Client>(clients);
    }

    public void killAllTargets(JobID jobID, String reason) {
        for (Client client : getClientListCopy()) {
            client.killTarget(jobID, reason);
        }
    }

    /**
     * Queries every registered client for its status, one at a time.
     */
    public List<ClientStatus> getAllClientStatus() {
        List<ClientStatus> ret = new ArrayList<ClientStatus>();
        WorkQueue workQueue = DriverControl.getDriverControl().getWorkQueue();
        RunningClients runningClients = workQueue.getRunningClients();
        for (Client client : getClientListCopy()) {
            ClientStatus status = client.getClientStatus();
            if (status != null) {
                // Duration is only set for clients the work queue counts as running.
                if (runningClients.contains(client)) {
                    status.setDuration(runningClients.timeUsed(client));
                }

                // We report on all clients found, regardless of whether they are running or not.
                ret.add(status);
            }
        }

        return ret;
    }

    /**
     * If a client just gets stuck, there is not much that we can do about that. If not making progress,
     * and not timing out, we unregister it, complain, and await further administrative interaction.
     */
    public void takeCorrectiveAction(Client client, long timeUsed, long timeOut) {
        // Closes and drops the client before notifying the admin; it must be restarted and
        // register again.
        Globals.warning("Driver has timed out the client: " + client.toString() +
                        " which has run for " + MiscUtils.durationToString(timeUsed) +
                        " and had a timeout value of " + MiscUtils.durationToString(timeOut) +
                        ".  Taking corrective action.");
        unregister(client);
        Globals.warning("Unresponsive host: " + client.toString() + ". Attempting to remove");
        Globals.emailToAdmin("System notification - stuck client, " + client.toString(),
                             "Host " + client.toString() + " is responsive, but does not " +
                             "appear to be making progress and will not self-timeout.\n" +
                             "This host is being removed from the queue.\n" +
                             "Please investigate, fix, and re-start this machine.");
    }
}

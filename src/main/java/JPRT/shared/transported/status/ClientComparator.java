/*
 * Orders ClientStatus objects by the string form of their hostname using String.compareTo;
 * AllClientStatus uses it to sort each platform's clients.
 */
package JPRT.shared.transported.status;

import java.io.Serializable;
import java.util.Comparator;

class ClientComparator implements Comparator<ClientStatus>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    // Sort by hostID.
    public int compare(ClientStatus o1, ClientStatus o2) {
        String name1 = o1.getHostname().toString();
        String name2 = o2.getHostname().toString();
        return name1.compareTo(name2);
    }
}

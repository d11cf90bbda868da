/*
 * Holds one process-wide client that ties together its builder, tester and driver connection.
 * createClientControl must run once, before getClientControl: it builds the instance, attaches the
 * connection, then starts the builder and tester threads and logs a summary. The constructor
 * derives the build and test platform lists and the local temp directory from the given platform.
 * Work intake is gated by a settable acceptingWork flag combined with whether the builder or
 * tester is busy, and that combined answer is also reported in each status snapshot.
 */
package JPRT.client;

import JPRT.shared.Globals;
import JPRT.shared.transported.CapabilitiesID;
import JPRT.shared.transported.HostID;
import JPRT.shared.transported.PlatformID;
import JPRT.shared.transported.ProductReleaseID;
import JPRT.shared.transported.status.ClientStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class controls the client: its builder, tester and connection.
 */
public class ClientControl {
    
    /**
     * Set once by createClientControl, which asserts it is still null; getClientControl asserts it
     * has been set.
     */
    private        static ClientControl         currentControl = null;
    
    private final  PlatformID                   platform;
    
    private final  ClientBuilder                builder;
    
    private final  ClientTester                 tester;
    
    /**
     * Not final because it is assigned in createClientControl after construction, since
     * ClientConnection is given the finished control object.
     */
    private        ClientConnection             clientConnection;

    private final  HostID                       hostInfo;
    
    private final  String                       instance;

    private final  CapabilitiesID               capabilities;

    private final  boolean                      canBuild;
    private final  boolean                      canTest;

    private final  String                       tempDirectory;

    /**
     * Manual switch only; isAcceptingWork also reports false while the builder or tester is busy.
     */
    private        boolean                      acceptingWork;
    
    /**
     * Only created through createClientControl.
     */
    private ClientControl(String instance, PlatformID platform, boolean canBuild, boolean canTest) {
        this.platform     = platform;

        List<ProductReleaseID>  products           = ProductReleaseID.getAll();
        List<PlatformID>        buildPlatforms     = new ArrayList<PlatformID>();
        buildPlatforms.add(platform);
        List<PlatformID>        testPlatforms      = new ArrayList<PlatformID>();
        testPlatforms.add(platform);
                                                                           
        // A 64-bit platform with a sibling can also test for that sibling, so the build list then
        // has one platform and the test list two.
        if (platform.is64() && platform.getSiblingPlatform() != null) {
            testPlatforms.add(platform.getSiblingPlatform());            
        }
        // Assigned before the tester is created below, because the ClientTester constructor reads
        // getTempDirectory to derive its testing directory.
        tempDirectory = Globals.getLocalTempDirectory(platform, instance);
        
        capabilities = new CapabilitiesID(canBuild, canTest, products,
            buildPlatforms, testPlatforms);

        hostInfo     = new HostID(); 
        this.instance = instance;
        
        // Builder and tester receive this control before the constructor finishes, so any field
        // they read while being constructed must already be assigned above.
        builder      = new ClientBuilder(this);
        tester       = new ClientTester(this);
        acceptingWork = true;
        this.canBuild = canBuild;
        this.canTest  = canTest;
    }
    
    // -- static methods dealing with ClientControl instantiation  --------------
    
    public static ClientControl getClientControl() {
        assert (currentControl != null) : "CC: Current client control cannot be null here";
        return currentControl;
    }
    
    public static void createClientControl(String instance, PlatformID platform, 
						boolean canBuild, boolean canTest) {
        assert (currentControl == null) : "CC: Current client control must be null here";
        currentControl = new ClientControl(instance, platform, canBuild, canTest);
        try {
            // The connection must be assigned before the starts below, because ClientTester.start
            // fetches it through getClientConnection, which asserts it is non-null.
            currentControl.clientConnection = new ClientConnection(currentControl);
            currentControl.builder.start();
            currentControl.tester.start();
            Globals.message("Client " + currentControl.toString() + " has started [" + 
                            currentControl.platform.toString() + "]");
        } catch (IOException e) {
            // An IOException from creating the connection or starting either worker is treated as
            // fatal for the client.
            Globals.fatal(e, "Client control exception");
        }

        // These values are only read to build the banner logged below.
        long processInterval = Globals.getWorkProcessingInterval();
        int parallelBuildJobCount = Globals.getParallelBuildJobCount(platform);

        String str = "\n" +
        "**********************************************************" + "\n" +
        "client:                   " + currentControl.toString()  + "\n" +
        "platform:                 " + platform.toString()        + "\n" +
        "local temp dir:           " + currentControl.tempDirectory + "\n" +
        "parallel build job count: " + parallelBuildJobCount        + "\n" +
        "check for work every:     " + processInterval + "secs"   + "\n" +
        "**********************************************************" + "\n" +
        "\n"                                                                     ;

        Globals.message(str);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();

        // The result has the form host(instance)/BUILD/TEST, where each suffix appears only when
        // that capability is enabled, so a client with neither shows just host(instance).
        str.append(hostInfo.toString());
        str.append("(");
        str.append(instance);
        str.append(")");

        if (canBuild) {
            str.append("/BUILD");
        }

        if (canTest) {
            str.append("/TEST");
        }

        return str.toString();
    }

    public void setAcceptingWork(boolean value) {
        acceptingWork = value;
    }

    /**
     * Returns true iff this host is ready to start handling work (builds and tests).
     */
    public boolean isAcceptingWork() {
        // The flag may be true and the result still false. For example, if acceptingWork is true
        // but the tester holds a target, the method returns false.
        boolean result = acceptingWork;
        if (getBuilder().isBusy() || getTester().isBusy()) {
            result = false;
        }
        return result;
    }

    /**
     * Gets the Client status object.
     */
    public ClientStatus getClientStatus() {
        // A new snapshot is built on each call: the acceptance value is computed at that moment,
        // and the builder and tester contribute status copies rather than their live objects.
        return new ClientStatus(
            getPlatform(),
            getHostInfo(),
            isAcceptingWork(),
            0L,
            getBuilder().getStatusCopy(),
            getTester().getStatusCopy()
        );
    }

    // -- getters ---------------------------------------------------------------

    /**
     * Returns the platform for this Client.
     */
    public PlatformID getPlatform() {
        assert (platform != null) : "CC: Client platform cannot be null here";
        return platform;
    }

    /**
     * This Client's builder object.
     */
    public ClientBuilder getBuilder() {
        assert (builder != null) : "CC: Client builder cannot be null here";
        return builder;
    }
    
    /**
     * This Client's tester object.
     */
    public ClientTester getTester() {
        assert (tester != null) : "CC: Client tester cannot be null here";
        return tester;
    }
    
    /**
     * This Client's connection object.
     */
    public ClientConnection getClientConnection(){
        // Null until createClientControl assigns it after construction, so calling this from
        // inside the ClientControl constructor would fail the assert.
        assert (clientConnection != null) : "CC: Client connection cannot be null here";
        return clientConnection;
    }

    /**
     * Returns this Client's host information object.
     */
    public HostID getHostInfo(){
        assert (hostInfo != null) : "CC: Client host info cannot be null here";
        return hostInfo;
    }

    /**
     * Returns this Client's instance.
     */
    public String getInstance() {
        return instance;
    }

    /**
     * Returns this Client's capabilities.
     */
    public CapabilitiesID getCapabilities() {
        assert (capabilities != null) : "CC: Client capabilities cannot be null here";
        return capabilities;
    }

    /**
     * Returns the local temp directory.
     */
    public String getTempDirectory() {
        return tempDirectory;
    }
}

package JPRT.client;

import JPRT.shared.Globals;
import JPRT.shared.MiscUtils;
import JPRT.shared.external.ExternalCmd;
import JPRT.shared.external.ReturnValue;
import JPRT.shared.transported.PlatformID;
import JPRT.shared.transported.ProductReleaseID;

import java.io.File;
import java.io.IOException;

/**
 * Installs product and test bundles fetched from the driver.
 */
public class ClientProductInstaller {     
   
    private final ClientConnection clientConnection;

    /**
     * Constructs a product installer
     */
    ClientProductInstaller(ClientConnection clientConnection){
        this.clientConnection = clientConnection;
    }
    
    /**
     *  May download it, if necessary
     */
    public String installProduct(ProductReleaseID product, PlatformID platform)
        throws IOException, InterruptedException
    {      
	// Nothing is fetched when the local product path already exists. Whatever is there is reused
	// as is.
	String path = product.getLocalPath(platform);
	
	File file = new File(path);

	if (!file.exists()) {
	    
	    String allproductsDir = Globals.getAllProductsRootDirectory();

	    String platformName   = platform.toOsArch();

	    String platformDir    = MiscUtils.pathGlue(allproductsDir, platformName);
	    
	    String suffix         = ExternalCmd.bundleSuffix();

	    String productName    = MiscUtils.getBasename(path);

	    // The remote bundle is <all-products root>/<os-arch>/<basename of local path>, followed by
	    // the bundle suffix.
	    String prefix         = MiscUtils.pathGlue(platformDir, productName);
	    
	    installBundle(prefix, path, suffix, file);
	}
	
	return path;

    }

    /**
     *  Each product is provisioned as a bundle on the master host.  
     *  Fetch it to this host and unbundle it into dir.
     */
    public void installBundle(String master, String local, String suffix, File dir)
        throws IOException, InterruptedException
    { 
        // The fetched file is stored as local plus the same suffix. A false result from getFile is
        // only logged, so a build goes on without a product the driver lacks. A failed unbundle
        // removes dir, so that a later call fetches the bundle again, and throws.
        if (clientConnection.getFile(master + suffix, local + suffix, "0644")) {
 	    dir.mkdirs();           
	    ReturnValue rv = ExternalCmd.unBundle(local, dir);
	    if (!rv.isOk()) {
		Globals.warning("Unbundle of bundle failed: " + local + suffix);
		ExternalCmd.rmdir(dir.getPath());
		throw new IOException("Unbundle of bundle failed: " + local + suffix);
	    }
	} else {
	    Globals.detail("CB: Cannot get bundle file from driver: " + master + suffix);
 	}
    }

}

/*
 * Builds the environment overrides passed to ExternalCmd for a platform: the user, a 32 or 64 data
 * model, optional boot and import paths, the local slash-java path, the C locale and usage
 * tracking switched off.
 */
package JPRT.shared.external;

import JPRT.shared.Globals;
import JPRT.shared.transported.PlatformID;

import java.util.HashMap;
import java.util.Map;

public class RunEnv {

    public Map<String, String> envs(PlatformID platform, String bootPath, String importPath, String user) {
        Map<String, String> envs = new HashMap<String, String>();
        String arch_data_model;

        envs.put("USER", user);
        if (platform.is64()) {
            arch_data_model = "64";
        } else {
            arch_data_model = "32";
        }
        envs.put("ARCH_DATA_MODEL", arch_data_model);
        // Null paths are left out rather than stored, because ExternalCmd puts each entry into the
        // process environment, which rejects null values.
        if (bootPath != null) {
            envs.put("ALT_BOOTDIR", bootPath);
        }
        if (importPath != null) {
            envs.put("ALT_JDK_IMPORT_PATH", importPath);
        }
        envs.put("ALT_SLASH_JAVA", Globals.getLocalSlashJava(platform));
        envs.put("LC_ALL", "C");
        envs.put("LANG", "C");
        // An empty value, rather than a missing key, makes ExternalCmd overwrite any inherited
        // LD_LIBRARY_PATH.
        envs.put("LD_LIBRARY_PATH", "");
        // Turn off usage tracking.
        envs.put("UT_NO_USAGE_TRACKING", "1");

        return envs;
    }
}

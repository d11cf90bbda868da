/*
 * Lazily builds one shared instance that holds a current version label and an array of change
 * records, newest first. Both public static accessors go through a synchronized getter, so the
 * instance is built once on whichever first call arrives, even when threads race. getCurrent
 * returns the stored label as is. getHistory hands the record array to MiscUtils.toList. The label
 * and the records are both literals set in the constructor, so they agree only if they are edited
 * together.
 */
package JPRT;

import JPRT.shared.MiscUtils;

import java.util.List;

public class Version {

    /**
     * Stays null until the first call to getVersion, which assigns it once under the class lock.
     * Later calls return the same object.
     */
    private static Version version;

    // current version is the first string in history
    private final String current;
    /**
     * Each record is the label form used by current, a dash, and then a description. New records
     * go at the front of the array.
     */
    private final String[] history;

    /**
     * Private, so getVersion is the only place that builds an instance.
     */
    private Version() {
        // !!! When updating history, need to update current
        current = "18 Sept 2006";
        // Filled into a local array and then assigned once, because history is final. Adding a
        // change means prepending a record here and also changing the current label above.
        String[] records = {
            "18 Sept 2006 - Fixed a problem with ./. in tar command",
            "15 Sept 2006 - Undid some of the findbug fixes, strictplatform is now default",
            "13 Sept 2006 - tar problem with ./././, fixed a few more findbugs errors",
            "07 Sept 2006 - allow -cr nobugid, sync's don't need -cr, -precious, -urgent, -id, atomic files, -control",
            "05 Sept 2006 - find not working for -X option, still using tar -cFF, cannot use -I on Linux",
            "01 Sept 2006 - Now creating freezept file after integration, domain is lowercase",
            "31 Aug  2006 - Fixed PMD errors in JUnit tests, fixed -stree properties bug",
            "30 Aug  2006 - Fixed findbugs errors, cleanup, -cr option, etc.",
            "22 Aug  2006 - Fixed some PMD errors, fixed use of relative paths",
            "17 Aug  2006 - x86->i586, confusing lists with x86, x86 is accepted though",
            "16 Aug  2006 - Changed amd64->x64, i586->x86",
            "15 Aug  2006 - Fixed test bug, improved help on options, added bringover exceptions",
            "24 July 2006 - Added instance name to default temp directory",
            "23 July 2006 - A few fixes related to jdk5 builds",
            "18 July 2006 - Added use of jprtadm user",
            "16 July 2006 - Added logging file per job, when it's live",
            "14 July 2006 - Added -instance option to jprt_startclient",
            "13 July 2006 - JDK->product jdks->products, made release names more generic",
            "13 July 2006 - Merged in Alex's changes for {} wildcards, working on boot/import jdk options",
            "12 July 2006 - Adding -regressiontests option",
            "11 July 2006 - Working on regression test option, fixing minor issues",
            "07 July 2006 - Added -sourcetree option",
            "05 July 2006 - Improved transport checks on older jobs",
            "03 July 2006 - fixed broken extraFlags option",
            "30 June 2006 - option values using '' now in printouts, trying ccache again",
            "29 June 2006 - SourceFiles isolation, jprt_setup changes",
            "27 June 2006 - Added LDAP code from Robin, to get email address from LDAP",
            "27 June 2006 - Working on SourceFiles",
            "25 June 2006 - Split up Globals, added email on usage errors",
            "23 June 2006 - Fixed lost network path issue dealing with source tree name/parent usage",
            "21 June 2006 - Network path fix, parent ws sanity checks, email when parent cannot be accessed",
            "19 June 2006 - Misc cleanup, isolated email routines, diskcleaner cleaner",
            "16 June 2006 - Fixed windows >55 rootdir problem, ccache -z being used now",
            "15 June 2006 - Fixed -m bug, -override removes comment conventions",
            "11 June 2006 - added extra test time, webrevs only when successful, -tt -bt can be wildcards now",
            "10 June 2006 - jprt_make changes",
            "09 June 2006 - smart testjdk setup, added -sourcebundle, read-only parent fixes, -logging option",
            "08 June 2006 - test target has no OS revnum, encode fix, verbose additions",
            "07 June 2006 - adding in ccache support",
            "06 June 2006 - first mirror added, finding conflicts improved",
            "05 June 2006 - nametable used for filelist",
            "02 June 2006 - sbin added"
        };
        // After this assignment the array is never reassigned, so every caller sees the same
        // ordered records.
        history = records;
    }

    /**
     * Synchronized on the Version class, so two first callers cannot each build an instance. Every
     * call takes the lock, even after the instance exists.
     */
    private static synchronized Version getVersion() {
        if (version == null) {
            version = new Version();
        }
        return version;
    }

    /**
     * Reads the stored label directly; nothing parses it out of history.
     */
    public static String getCurrent() {
        return getVersion().current;
    }

    /**
     * The list keeps the array's order, newest record first, so its first element begins with the
     * same label that getCurrent returns.
     */
    public static List<String> getHistory() {
        return MiscUtils.toList(getVersion().history);
    }
}

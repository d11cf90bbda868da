/*
 * Defines every JPRT tool command-line option as an enum constant that carries a short name, a
 * long name, an argument kind, a one-line summary and a long description. Parsers walk the
 * argument array by asking each option, through wordCount, how many words at position i belong to
 * it, then read the value with getValue. toOptionValueString turns a value back into command-line
 * words. getToolHelpString and getToolUsageString build help and usage text for a chosen array of
 * options, sharing getToolUsageLines, toUsageString, fill and indent for layout. Descriptions that
 * call Globals are evaluated once, when the enum class initializes.
 */
package JPRT.tools.shared;

import JPRT.Version;
import JPRT.shared.Globals;

/*
 * An enumeration of all the options for the JPRT tools.
 * Help information about each option and how it is parsed
 * is kept here.
 */
public enum OptionEnum {

    /**
     * The first and last constants have placeholder names and text, and nothing in this enum
     * treats them differently from other options. values() therefore includes them, and looksLike
     * matches the literal words -short_start or -longname_start.
     */
    DO_NOT_USE_START("-short_start", "-longname_start", OptionArgTypeEnum.NONE, "One line description",
        "Multi-line description.\n"),
    /**
     * A TOGGLE option is matched by its own names or by -no followed by a name without its dash.
     * Here -accepting, -a, -noaccepting and -noa are all accepted: wordCount strips "-no" from
     * "-noa" and checks "-a".
     */
    ACCEPTING("-a", "-accepting", OptionArgTypeEnum.TOGGLE, "Now accepting jobs",
        "Turns on job accepting, or turns it off with -noaccepting.\n"),
    /**
     * A ONE option takes the next word as its value, so wordCount reports 2 and getValue reads
     * args[i+1].
     */
    BOOT_PRODUCT("-boot", "-bootproduct", OptionArgTypeEnum.ONE, "Boot release name for this job",
        "Specifies the product release name which is used to build the product,\n" +
        "    e.g. 'j2sdk1.4.2' or 'jdk1.5.0'.\n"),
    BUILDS_ONLY("-bo", "-buildsonly", OptionArgTypeEnum.NONE, "Builds only, no test targets used",
        "Use this option to only perform builds and skip the test targets.\n" +
        "Not valid with integration jobs.\n"),
    /**
     * WILDCARD options consume two words like ONE options, but toUsageString shows them as '<wc>',
     * and toOptionValueString always single-quotes the value so the shell leaves '*' and '{}'
     * alone.
     */
    BUILD_TARGET("-bt", "-buildtarget", OptionArgTypeEnum.WILDCARD, "Explicit build target request",
        "Specifies a build target. You may use this to add a build target to an\n" +
        "existing set of default build targets, or to specify a precise list of\n" +
        "targets when using -nodefaults. Behavior is unspecified  when duplicate\n" +
        "targets are submitted.\n" +
        "In the form of: \n" +
        "   {solaris,linux,windows}_{i586,x64,sparc,sparcv9}[_M.N]-{product,fastdebug,debug}\n" +
        "which is a platform ID and a build flavor separated by a '-' character.\n" +
        "A '*' wildcard can be used for anything between the '-' characters\n" +
        "in the target,\n" +
        "    e.g. '*-fastdebug'\n" +
        "means all platforms, but just the fastdebug build flavor.\n" +
        "In addition there is a {} wildcard syntax available,\n" +
        "   e.g. '*-{product,fastdebug}'\n" +
        "would expand into all platforms, but just the product and fastdebug targets.\n" +
        "The [_M.N] is optional and is the OS revision number as defined by\n" +
        "the value of System.getProperty(\"os.rev\"), and if the M.N is specified\n" +
        "you may also need to use the -strictplatform option.\n" +
        "This is NOT a regular expression syntax but a custom style of wildcard syntax.\n"),
    CAN_BUILD("-cb", "-canbuild", OptionArgTypeEnum.TOGGLE, "Indicates that this client can handle builds",
        "Use this option to determine building capability of a client machine.\n" +
        "Some clients that are strictly test clients should use -nocanbuild.\n" +
        "The default is to assume a client can build.\n"),
    CAN_TEST("-ct", "-cantest", OptionArgTypeEnum.TOGGLE, "Indicates a client can handle tests",
        "Use this option to determine testing capability of a client machine.\n" +
        "Some clients that are strictly build clients should use -nocantest.\n" +
        "The default is to assume a client can test.\n"),
    COMMENT("-c", "-comment", OptionArgTypeEnum.ONE, "Comment string",
        "This specifies a comment for the job. It should be something\n" +
        "reasonably descriptive, even for jobs that will not be integrated.\n" +
        "All integration jobs must have a comment and must follow the\n" +
        "integration comment conventions.\n"),
    COMMENT_FILE("-m", "-comment_file", OptionArgTypeEnum.ONE, "File containing comment string",
        "The same as -c or -comment, except reads the comment from a file.\n"),
    /**
     * The short and long names are identical, so the help text prints no "(short form: ...)" note
     * for this option.
     */
    CONTROL("-control", "-control", OptionArgTypeEnum.ONE, "Perform a control build",
        "The argument supplied to this option are the subdirectories under the\n" +
        "current directory that are needed for a build.\n" +
        "It is assumed that the build will be done using the make directory\n" +
        "control/make, and the jprt.properties and jprt.config file will be\n" +
        "found in the control/make directory.\n" +
        "The source is bundled up on the spot effectively using the -stree . \n" +
        "option style of bundling, but only the directories provided in the\n" +
        "argument to this option plus the control directory. For example:\n" +
        "   -control 'j2se deploy' \n" +
        "or\n" +
        "   -control 'j2se deploy install'\n" +
        "By definition, this is NOT an integration job, no workspaces are used.\n"),
    /**
     * Matching uses String.equals, which is case-sensitive, so -CR and -cr are two distinct
     * accepted spellings.
     */
    CR("-CR", "-cr", OptionArgTypeEnum.ONE, "Specify CR numbers for integration",
        "Specifies the CR (Change Request) numbers that are being integrated.\n" +
        "These are required on all integration jobs that have not used the \n" +
        "-override option.\n" +
        "A space separated list can be supplied or the option can be repeated.\n"),
    /**
     * D is the PREFIX option, so its value is attached to the name, as in -Dname=value. The
     * description calls Globals.listProperties during enum initialization, so the listed
     * properties are those known when OptionEnum is first loaded.
     */
    D("-D", "-D", OptionArgTypeEnum.PREFIX, "Define a property value",
        "Will override any of the pre-configured property settings.\n" +
        "Predefined property list is:\n    " + Globals.listProperties("\n    ") + "\n"),
    DEBUG("-debug", "-debug", OptionArgTypeEnum.NONE, "Print and do extra DEBUG things",
        "Lots of debug stuff added.\n"),
    DEFAULTS("-def", "-defaults", OptionArgTypeEnum.TOGGLE, "Use default targets",
        "Specifies that default targets should be used, use -nodefaults\n" +
        "if you wish to remove all default build and test target lists.\n" +
        "You will need to specify each build and test target wanted when using\n" +
        "-nodefaults.\n" +
        "This cannot be used with an integration job.\n"),
    DRYRUN("-dry", "-dryrun", OptionArgTypeEnum.NONE, "Dry run, no submit will happen",
        "Runs the submit command without actually doing a submit.\n" +
        "Useful for checking job data and build/test lists before\n" +
        "doing an actual submission.\n"),
    EMAIL("-e", "-email", OptionArgTypeEnum.ONE, "Job email address",
        "Specifies the email address to use when sending out job results.\n" +
        "If no email address is specified, the default is to try LDAP to\n" +
        "get the current user's email address using the user name from\n" +
        "System.getProperty(\"user.name\").\n" +
        "You can supply multiple email addresses, and email will be sent\n" +
        "all the email addresses specified (comma or space delimited):\n" +
        "  -email first.user@mail.example -email second.user@mail.example -email team.list@mail.example\n" +
        "or \n" +
        "  -email 'first.user@mail.example second.user@mail.example team.list@mail.example\n" +
        "or \n" +
        "  -email 'first.user@mail.example,second.user@mail.example,team.list@mail.example\n"),
    /**
     * RE_INFO is declared below the constants but is a compile-time constant string, so the
     * compiler inlines it here. If it were changed into a computed value, these initializers would
     * see it before it is assigned.
     */
    EXCLUDE_TARGETS("-et", "-excludetargets", OptionArgTypeEnum.RE, "Exclude matched targets",
        "Removes all build or test targets from the job that match the\n" +
        "regular expression pattern specified.\n" +
        "Can be specified multiple times.\n" +
        "Not valid with an integration job.\n" +
        OptionEnum.RE_INFO),
    EXCLUDE_TESTS("-etests", "-excludetests", OptionArgTypeEnum.RE, "Exclude matched test targets",
        "Removes all test targets from the job that match the regular\n" +
        "expression pattern specified. Can be specified multiple times.\n" +
        "Not valid with an integration job.\n" +
        OptionEnum.RE_INFO),
    FILE("-f", "-file", OptionArgTypeEnum.ONE, "File name",
        "Select a filename.\n"),
    FORCE_INTEGRATION("-fp", "-force", OptionArgTypeEnum.NONE, "Force integration",
        "Force this job to be integrated, no matter what the build and test\n" +
        "results are.\n" +
        "Use with GREAT CAUTION!\n"),
    HELP("-h", "-help", OptionArgTypeEnum.NONE, "Print help information",
        "Shows detailed help information on the tool and all it's options.\n"),
    ID("-id", "-id", OptionArgTypeEnum.ONE, "Provide source tree id",
        "Provides an explicit id name to use for the job id instead of\n" +
        "getting it from the source tree or directory basename.\n"),
    IMPORT_PRODUCT("-import", "-importproduct", OptionArgTypeEnum.ONE, "Import release name for this job",
        "Specifies the import product release name to use for this build.\n" +
        "Any product components not built with this build will get imported\n" +
        "from this version of the product,\n" +
        "    e.g. 'jdk1.5.0' or 'jdk1.6.0'.\n" +
        "Usually this is the same as -release.\n"),
    INSTANCE_NAME("-instance", "-instancename", OptionArgTypeEnum.ONE, "Optional instance name for client",
        "Allows for selecting an instance name so multiple client\n" +
        "instances can be run on the same machine.\n"),
    KILL_TESTS("-kt", "-killtests", OptionArgTypeEnum.TOGGLE, "Kill tests that hang or timeout",
        "Kill timed out test processes. Use -nokilltests with\n" +
        "-testflags \"-XX:+ShowMessageBoxOnError\" to leave crashed\n" +
        "test processes around for debugging.\n" +
        "Note: This combination of options will leave your job hung if\n" +
        "a test crashes, preventing other jobs in the queue from making\n" +
        "progress until your job is kill'ed.\n" +
        "Use with CAUTION!\n"),
    LIST_TARGETS("-lt", "-listtargets", OptionArgTypeEnum.NONE, "List used build and test targets",
        "Lists the build and test targets that are to be run for this job.\n"),
    LIST_EXCLUDED("-le", "-listexcluded", OptionArgTypeEnum.NONE, "List excluded build and test targets",
        "Lists the build and test targets that are not run due to\n" +
        "using the -onlytargets or -excludetargets options.\n"),
    LOGGING("-logging", "-logging", OptionArgTypeEnum.TOGGLE, "Do detailed logging as this tool runs",
        "Lots of logging information sent to the log file.\n"),
    /**
     * N has identical short and long names. As a NONE option, getValue always returns "true" for
     * it.
     */
    N("-n", "-n", OptionArgTypeEnum.NONE, "No integration of changes",
        "Specifies that this is a build or test only job and that no actual\n" +
        "integration of any changes will take place.\n" +
        "The default is that all jobs are integration jobs.\n"),
    ONLY_TARGETS("-ot", "-onlytargets", OptionArgTypeEnum.RE, "Only include matched targets",
        "Removes all targets from the job that do not match the regular\n" +
        "expression pattern specified. Can be specified multiple times.\n" +
        "Not valid with an integration job.\n" +
        OptionEnum.RE_INFO),
    ONLY_TESTS("-otests", "-onlytests", OptionArgTypeEnum.RE, "Only matched test targets",
        "Removes all test targets from the job that do not match the\n" +
        "regular expression pattern specified. Can be specified multiple\n" +
        "times.  Not valid with an integration job.\n" +
        OptionEnum.RE_INFO),
    OVERRIDE("-ov", "-override", OptionArgTypeEnum.NONE, "Override integration rules",
        "Forces an integration job to be accepted into the system, when\n" +
        "otherwise it wouldn't be due to restrictions. Used when less\n" +
        "than full testing is required for an integration job.\n" +
        "Failed builds and tests can still cause the job to fail.\n" +
        "Use with CAUTION!\n"),
    PARENT("-p", "-parent", OptionArgTypeEnum.ONE, "Parent source tree path",
        "Specifies a parent source tree in case the primary source tree\n" +
        "does not have a parent set for it, or a different parent source tree is\n" +
        "needed.\n" +
        "The default is to use the parent source tree of the primary source tree.\n"),
    PLATFORM("-platform", "-platform", OptionArgTypeEnum.ONE, "Explicit platform identification",
        "Select a platform to be run as.\n"),
    PRECIOUS("-precious", "-precious", OptionArgTypeEnum.NONE, "Job is precious, never delete it",
        "Indicates that a job and it's build results are precious and\n" +
        "this should be taken into consideration when cleaning up archives.\n" +
        "Normally only integration jobs are considered precious, but\n" +
        "integrators may need to indicate that some non-integration jobs\n" +
        "need to be saved, just like an integration job.\n"),
    PRINT_FIELD("-print", "-printfield", OptionArgTypeEnum.ONE, "Print field",
        "Selects a field to be printed out.\n" +
        "Used with selecting fields in the xml files to print.\n" +
        "Example field names: user, email, sourcetree, parent, and comment.\n"),
    PROPERTIES("-props", "-properties", OptionArgTypeEnum.ONE, "JPRT property value file",
        "Reads the supplied properties file.\n"),
    QUICK_ABORT("-qa", "-quickabort", OptionArgTypeEnum.TOGGLE, "Abort job on first failure",
        "Abort the job if any target fails, this is the default.\n" +
        "Use -noquickabort if you want to see all the failures the first time,\n" +
        "instead of having to resubmit the job over & over again.\n"),
    REGRESSION_TESTS("-rtests", "-regressiontests", OptionArgTypeEnum.ONE, "Run supplied regression test target",
        "This option provides a way to run tests under the 'test' directory\n" +
        "of the source tree area. The testdir will be supplied to the test/Makefile.\n" +
        "The test make command run is then:\n" +
        "    cd test && gnumake TESTDIRS=\"testdir\"\n" +
        "The test is considered a pass if the make command returns an exit code of 0.\n" +
        "Similar to -testtarget, this is a test target and takes the form of\n" +
        "   {solaris,linux,windows}_{i586,x64,sparc,sparcv9}-{product,fastdebug,debug}-{c1,c2}-testdir\n" +
        "which is a platform ID, a build flavor, a VM flavor, and a testname\n" +
        "all separated by '-' characters.\n" +
        "A '*' wildcard can be used for anything between the '-' characters\n" +
        "in the target,\n" +
        "    e.g. '*-{debug,fastdebug}-*-demo/jvmti'\n" +
        "means all platforms, fastdebug and debug builds,\n" +
        "all VM flavors, and the testdir 'demo/jvmti'.\n" +
        "This is NOT a regular expression syntax but a custom style of wildcard syntax.\n"),
    RELEASE("-r", "-release", OptionArgTypeEnum.ONE, "Product release name for this job",
        "Specifies the product release name which is being built or tested,\n" +
        "    e.g. 'jdk1.5.0' or 'jdk1.6.0'.\n" +
        "This may also define the boot and import product defaults, and\n" +
        "the default set of build and test targets that will be used for\n" +
        "the job.\n"),
    SMOKE_TEST("-st", "-smoketest", OptionArgTypeEnum.NONE, "Smoke test only",
        "This option reduces the testing to a very small set of tests.\n" +
        "It cannot be used with an integration job.\n"),
    SOURCE_BUNDLE("-sb", "-sourcebundle", OptionArgTypeEnum.ONE, "Explicit source bundle to use",
        "Use supplied source bundle instead of the formal source tree (e.g. teamware workspace).\n" +
        "The file must be a *.tar.gz file, and include everything needed\n" +
        "to build a target.\n" +
        "The source bundle can be created with something like \n" +
        "  cd source_tree_root ; tar -cfFF ../xxx.tar . ; gzip ../xxx.tar\n" +
        "Then submitted with: \n" +
        "  cd source_tree_root ; jprt_submit -sb ../xx.tar.gz\n" +
        "But be very careful that you don't bundle up .o or .class files and send\n" +
        "them in the bundle, that could cause strange build problems.\n" +
        "Another form of bundling would be to use the Codemgr_wsdata/nametable as the\n" +
        "basis of the file list,\n" +
        "e.g.\n" +
        "  egrep -v '^VERSION' Codemgr_wsdata/nametable|expand|cut -f1 -d' '|sort|uniq>list\n" +
        "  tar -cf ../xxx.tar `cat list` ; gzip ../xxx.tar\n" +
        "But this does not include new files that have not yet been SCCS create'd.\n" +
        "Not valid with an integration job and can not be overridden.\n"),
    SOURCE_TREE("-stree", "-sourcetree", OptionArgTypeEnum.ONE, "Root path to source tree to bundle",
        "Use supplied source tree is used to create a source bundle at submit time.\n" +
        "A file will be created now with a *.tar.gz suffix and supplied via\n" +
        "the -sourcebundle option.\n" +
        "It is probably a good idea to do a 'make clean' on your source tree before\n" +
        "using this option, the bundling will sometimes not distinguish between\n" +
        "built files (.o or .class files) from sources, and this may cause build\n" +
        "irregularities.  This bundling does not rely on a formal source tree.\n" +
        "The property JPRT.bundle.src.dirs is used as the basis for what is bundled,\n" +
        "minus any SCCS or core files.\n" +
        "Not valid with an integration job and can not be overridden.\n"),
    STRICT_PLATFORM("-sp", "-strictplatform", OptionArgTypeEnum.TOGGLE, "Strict platform test/build target matches",
        "Selection of clients for build and test targets are a strict match.\n" +
        "Using -nostrictplatform for example, allows for any solaris_sparc\n" +
        "client to build or test even though solaris_sparc_5.8 was requested.\n"),
    SYNC("-sync", "-sync", OptionArgTypeEnum.TOGGLE, "Sync with parent",
        "Before building the changes in the primary source tree (a copy of the\n" +
        "primary source tree is used), all the changes from the parent source tree\n" +
        "will be brought over. If this is not wanted, you should use -nosync.\n" +
        "Use of -nosync is not valid for use with integration jobs.\n" +
        "It is this sync that may cause conflicts and may suspend your job,\n" +
        "awaiting conflict resolution before the job continues or is terminated.\n" +
        "Use of this option will likely require you to include ALL files in the\n" +
        "file list (e.g. '.') since no files will come from the parent.\n" +
        "The default is to always sync your changes with the current state of the parent.\n"),
    TEST_FLAGS("-tf", "-testflags", OptionArgTypeEnum.ONE, "Additional java flags (options) for tests",
        "Specifies additional flags to be passed to 'java' for every test\n" +
        "test target. These flags follow the default flags for each test,\n" +
        "so you may override tests default options.\n" +
        "This option cannot be used with an integration job.\n"),
    TEST_SOURCE_BUNDLE("-tsb", "-testsourcebundle", OptionArgTypeEnum.ONE, "Explicit source test bundle to use",
        "Use supplied source test bundle instead of the formal source tree.\n" +
        "The file must be a *.tar.gz file, and include everything needed\n" +
        "to run the regression tests of a target.\n" +
        "The source test bundle can be created with something like \n" +
        "  cd source_tree_root ; tar -cfFF ../xxx.tar test ; gzip ../xxx.tar\n" +
        "Then submitted with: \n" +
        "  cd source_tree_root ; jprt_submit -tsb ../xx.tar.gz\n"),
    TEST_SOURCE_TREE("-tstree", "-testsourcetree", OptionArgTypeEnum.ONE, "Root path to source test tree",
        "Use supplied source test tree is used to create a source bundle at submit time.\n" +
        "A file will be created now with a *.tar.gz suffix and supplied via\n" +
        "the -testsourcebundle option.\n" +
        "This bundling does not rely on a formal source tree.\n"),
    TEST_TARGET("-tt", "-testtarget", OptionArgTypeEnum.WILDCARD, "Explicit test target request",
        "Specifies an explicit test target. You may use this to add test targets\n" +
        "to the existing defaults, or to specify a precise list of targets when using\n" +
        "-nodefaults. Behavior is unspecified when duplicate targets are submitted.\n" +
        "Similar to -buildtarget, this takes the form of\n" +
        "   {solaris,linux,windows}_{i586,x64,sparc,sparcv9}-{product,fastdebug,debug}-{c1,c2}-testname\n" +
        "which is a platform ID, a build flavor, a VM flavor, and a testname\n" +
        "all separated by '-' characters.\n" +
        "A '*' wildcard can be used for anything between the '-' characters\n" +
        "in the target,\n" +
        "    e.g. '*-{debug,fastdebug}-*-jvm98'\n" +
        "means all platforms, fastdebug and debug builds,\n" +
        "all VM flavors, and the testname 'jvm98'.\n" +
        "This is NOT a regular expression syntax but a custom style of wildcard syntax.\n"),
    URGENT("-urgent", "-urgent", OptionArgTypeEnum.NONE, "Urgent integration, start as soon as possible",
        "Force this job to the head of the queue as quickly as possible,\n" +
        "without killing existing jobs.\n" +
        "Use with GREAT CAUTION!\n"),
    USAGE("-?", "-usage", OptionArgTypeEnum.NONE, "Print usage information",
        "Shows a summary of usage options, use -help for more detailed\n" +
        "information.\n"),
    USER("-u", "-user", OptionArgTypeEnum.ONE, "User name",
        "Specifies the network user under which this job will be run.\n" +
        "The default is the value of System.getProperty(\"user.name\").\n"),
    VERBOSE("-v", "-verbose", OptionArgTypeEnum.NONE, "Provide verbose output",
        "Verbose mode, get noisy about what is happening.\n"),
    W("-w", "-workspace", OptionArgTypeEnum.ONE, "Primary source tree path",
        "Specifies a primary source tree that contains the sources.\n" +
        "If you run this script at any level of a source tree (e.g. teamware workspace),\n" +
        "you can skip this option and it will determine the root source tree\n" +
        "path automatically.\n" +
        "The default is to assume that the current directory is in the\n" +
        "current source tree (e.g. teamware workspace).\n"),
    DO_NOT_USE_END("-short_end", "-longname_end", OptionArgTypeEnum.NONE, "One line description",
        "Multi-line description.\n");

    // Some stuff to share information
    private final static String RE_INFO =
        "This is a true regular expression pattern,\n" +
        "    e.g. '.*product.*'\n" +
        "would refer only to targets with the pattern 'product' in it.\n" +
        "See:\n" +
        "    http://java.sun.com/j2se/1.5.0/docs/api/java/util/regex/Pattern.html\n" +
        "for more information on the syntax of these regular expressions.\n";
    /**
     * Each indent level in indent() adds one INDENT2, so level 1 gives two spaces and level 4
     * gives eight.
     */
    private final static String INDENT2 = "  ";
    private final static String INDENT4 = "    ";
    /**
     * Eight spaces start each wrapped continuation line of the "Usage:" line in getToolUsageLines.
     */
    private final static String INDENT8 = INDENT4 + INDENT4;
    /**
     * Separates the padded usage column from the one-line summary, and the tool name from its
     * usage string in headers.
     */
    private final static String SEP = " -- ";

    // The short and long name of the option
    private final String shortName;
    /**
     * The long name is what toString, toUsageString and toOptionValueString print, so it is the
     * canonical spelling in generated text.
     */
    private final String longName;
    // The type of arguments to this option
    private final OptionArgTypeEnum nargs;
    /**
     * Printed after SEP on the option's line in both the help and usage listings.
     */
    private final String oneLine;
    /**
     * Printed only in the full help, indented four levels (eight spaces) under the option's line.
     * Each constant's text ends in "\n", which indent() relies on for line breaks.
     */
    private final String description;

    /**
     * Stores the five values unchanged. Enum constructors run only once per constant, during class
     * initialization.
     */
    OptionEnum(String shortName, String longName,
               OptionArgTypeEnum nargs, String oneLine, String description) {
        this.shortName = shortName;
        this.longName = longName;
        this.nargs = nargs;
        this.oneLine = oneLine;
        this.description = description;
    }

    /**
     * Always appends at least one space, then pads with spaces up to len characters. For example,
     * "-[no]accepting" (14 chars) becomes 20 chars. A text of 20 or more chars just gains one
     * trailing space, and later columns shift right.
     */
    private static String fill(String text, int len) {
        StringBuilder sb = new StringBuilder(text);
        sb.append(" ");
        while (sb.length() < len) {
            sb.append(" ");
        }
        return sb.toString();

    }

    /**
     * Drops the first character (the dash) and puts "-[no]" in front, so "-sync" becomes
     * "-[no]sync". The name must be at least one character long, or substring(1) throws.
     */
    private String noName(String name) {
        String result = "-[no]";
        result += name.substring(1);
        return result;
    }

    /**
     * Builds the short syntax shown in usage lines from the argument kind. For example,
     * BUILD_TARGET gives "-buildtarget '<wc>'", D gives "-D<arg>", and SYNC gives "-[no]sync". An
     * argument kind not listed here yields an empty string.
     */
    private String toUsageString() {
        String text = "";
        switch (nargs) {
            case NONE: {
                text += longName;
                break;
            }
            case TOGGLE: {
                text += noName(longName);
                break;
            }
            case PREFIX: {
                text += longName;
                text += "<arg>";
                break;
            }
            case RE: {
                text += longName;
                text += " '<re>'";
                break;
            }
            case WILDCARD: {
                text += longName;
                text += " '<wc>'";
                break;
            }
            case ONE: {
                text += longName;
                text += " <arg>";
                break;
            }
        }
        return text;
    }

    /**
     * Prefixes the text with level times two spaces, and adds the same spaces after every newline
     * inside it, then appends a final newline. Because descriptions end in "\n", indent("a\nb\n",
     * 1) gives "  a\n  b\n  \n": a trailing line of only spaces follows each block.
     */
    private static String indent(String text, int level) {
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < level; i++) {
            spaces.append(INDENT2);
        }
        StringBuilder sb = new StringBuilder(spaces.toString());
        sb.append(text);
        return sb.toString().replace("\n", "\n" +
                                     spaces.toString()) + "\n";
    }

    /**
     * Adds the administrator and announcement mail addresses from Globals as two lines, preceded
     * by a blank line. Both help and usage text end with this block.
     */
    private static String emailInfo() {
        StringBuilder text = new StringBuilder();
        text.append("\n");
        text.append("For suspected system problems, send mail to: ");
        text.append(Globals.getMailAdmin());
        text.append("\n");
        text.append("For system availability announcements, use netadmin and join alias: ");
        text.append(Globals.getMailAnnounce());
        text.append("\n");
        return text.toString();
    }

    /**
     * Builds the full help: a version line, the tool name and usage, the description indented one
     * level, and the wrapped "Usage:" line. Then, for each option in the given array order, the
     * option's line is followed by its long description. Only the options passed in are shown, so
     * each tool picks its own subset.
     */
    public static String getToolHelpString(String toolname,
                                           String toolUsage,
                                           String toolDesc,
                                           OptionEnum[] options,
                                           String trailing) {
        StringBuilder text = new StringBuilder();
        text.append("Version: ");
        text.append(Version.getCurrent());
        text.append("\n\n");
        text.append(toolname);
        text.append(SEP);
        text.append(toolUsage);
        text.append("\n\n");
        text.append(indent(toolDesc, 1));
        text.append(getToolUsageLines(toolname, options, trailing));
        text.append("\n");
        text.append("Options: \n");
        for (OptionEnum option : options) {
            StringBuilder optLine = new StringBuilder();
            // The usage form is padded to a 20-character column so the summaries after SEP line up
            // when the usage forms are short enough.
            optLine.append(fill(option.toUsageString(), 20));
            optLine.append(SEP);
            optLine.append(option.oneLine);
            // The short form is added only when it differs from the long name. For example,
            // COMMENT shows "(short form: -c)" but DEBUG shows nothing.
            if (!option.longName.equals(option.shortName)) {
                optLine.append(" (short form: ");
                optLine.append(option.shortName);
                optLine.append(")");
            }
            text.append(indent(optLine.toString(), 1));
            text.append(indent(option.description, 4));
        }
        text.append(emailInfo());
        return text.toString();
    }

    /**
     * Builds the brief usage text. It matches the help header, except that the version has no
     * "Version: " label and the tool description is omitted. Each option gets one line with its
     * padded usage form and summary, and the text ends with a pointer to -help and the mail info.
     */
    public static String getToolUsageString(String toolname,
                                            String toolUsage,
                                            OptionEnum[] options,
                                            String trailing) {
        StringBuilder text = new StringBuilder();
        text.append(Version.getCurrent());
        text.append("\n\n");
        text.append(toolname);
        text.append(SEP);
        text.append(toolUsage);
        text.append("\n");
        text.append(getToolUsageLines(toolname, options, trailing));
        text.append("Options: \n");
        for (OptionEnum option : options) {
            String indented = indent(fill(option.toUsageString(), 20) +
                                     SEP + option.oneLine, 1);
            text.append(indented);
        }
        text.append("Run ");
        text.append(toolname);
        text.append(" -help for more information.\n");
        text.append(emailInfo());
        return text.toString();
    }

    /**
     * Builds "Usage: tool [opt] [opt] ... trailing" and wraps it. The length check runs after each
     * bracketed option is appended, so a line can run past 65 characters by up to one option
     * before the break.
     */
    private static String getToolUsageLines(String toolname,
                                            OptionEnum[] options,
                                            String trailing) {
        StringBuilder text = new StringBuilder();
        text.append("Usage: ");
        text.append(toolname);
        text.append(" ");
        for (OptionEnum option : options) {
            text.append("[");
            text.append(option.toUsageString());
            text.append("] ");
            // Measures the current line from the last newline. Before any wrap there is none, and
            // -1 is replaced by 0 so the whole text counts. Once the current line exceeds 65
            // characters, a newline and eight spaces start the next one.
            int lastN = text.lastIndexOf("\n");
            if (lastN < 0) {
                lastN = 0;
            }
            if ((text.length() - lastN) > 65) {
                text.append("\n");
                text.append(INDENT8);
            }
        }
        // Each option already ends with "] ", so this space leaves two spaces before the trailing
        // text. With no options the result is "Usage: tool  trailing".
        text.append(" ");
        text.append(trailing);
        text.append("\n");

        return text.toString();
    }

    /**
     * Turns a value back into command-line words for this option, using the long name. A null
     * value is treated as an empty string for PREFIX, RE, WILDCARD and ONE, so RE gives
     * "-excludetargets ''".
     */
    public String toOptionValueString(String value) {
        String text = "";
        String val = (value == null) ? "" : value;
        switch (nargs) {
            case NONE: {
                text += longName;
                break;
            }
            case TOGGLE: {
                // A null value or any value Boolean.valueOf reads as true (case-insensitive
                // "true") gives the plain long name. Every other value gives the noName form.
                if ((value == null) || Boolean.valueOf(value).booleanValue()) {
                    text += longName;
                } else {
                    text += noName(longName);
                }
                break;
            }
            case PREFIX: {
                text += longName + val;
                break;
            }
            case RE:
            case WILDCARD: {
                text += longName + " '" + val + "'";
                break;
            }
            case ONE: {
                // A ONE value is quoted only when it contains a space or '*'. For example,
                // "jdk1.6.0" gives "-release jdk1.6.0", while "fix a bug" gives "-comment 'fix a
                // bug'". A null value reaches here as "", which contains neither, so value is
                // never null when it is quoted.
                if (val.contains(" ") || val.contains("*")) {
                    val = "'" + value + "'";
                }
                text += longName + " " + val;
                break;
            }
        }
        return text;
    }

    // Determine how many words in args starting at i are for this option
    public int wordCount(String[] args, int i) {
        // A result of 0 means args[i] is not this option, so the caller can try the other
        // constants. args[i] must exist and must not be null, because looksLike and
        // startsWith("-no") are called on it.
        int count = 0;
        switch (nargs) {
            case NONE: {
                if (looksLike(args[i])) {
                    count = 1;
                }
                break;
            }
            case TOGGLE: {
                // The second test accepts negated forms, such as "-nosync", which becomes "-sync"
                // and matches SYNC. Words shorter than three characters never reach substring
                // because startsWith("-no") fails first.
                if (looksLike(args[i]) ||
                    (args[i].startsWith("-no") && looksLike("-" + args[i].substring(3)))) {
                    count = 1;
                }
                break;
            }
            case PREFIX: {
                // A prefix match also accepts the bare name, so "-D" alone counts as one word, and
                // getValue then returns an empty string.
                if (startsWith(args[i])) {
                    count = 1;
                }
                break;
            }
            case RE:
            case WILDCARD:
            case ONE: {
                // Returning 2 tells the caller to skip the value word as well. getValue reads
                // args[i+1], so that word must exist in the array.
                if (looksLike(args[i])) {
                    count = 2;
                }
                break;
            }
        }
        return count;
    }

    // Get the value of an option from a list of words from args
    // starting at i.
    public String getValue(String[] args, int i) {
        // Meant to be called only after wordCount returned a non-zero count for the same i.
        // Otherwise TOGGLE yields null and the other kinds return values from words that are not
        // this option.
        String result;
        switch (nargs) {
            case NONE: {
                // A NONE option has no argument word, so its presence alone gives "true".
                result = "true";
                break;
            }
            case TOGGLE: {
                if (looksLike(args[i])) {
                    result = "true";
                } else if (args[i].startsWith("-no") && looksLike("-" + args[i].substring(3))) {
                    result = "false";
                } else {
                    result = null;
                }
                break;
            }
            case PREFIX: {
                // The value is cut after the short name's length. For D, where both names are
                // "-D", "-Dname=value" gives "name=value".
                result = args[i].substring(shortName.length());
                break;
            }
            case RE:
            case WILDCARD:
            case ONE: {
                result = args[i + 1];
                break;
            }
            // Needed so result is definitely assigned for any argument kind not handled above.
            default: {
                result = null;
                break;
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive comparison against either name. Prefixes and negated forms are handled
     * by startsWith and wordCount instead.
     */
    public boolean looksLike(String arg) {
        return (shortName.equals(arg) ||
                longName.equals(arg));
    }

    /**
     * Null-safe prefix test against either name, used for PREFIX options whose value is attached
     * to the name.
     */
    public boolean startsWith(String arg) {
        return ((arg != null) && (arg.startsWith(shortName) ||
                                  arg.startsWith(longName)));
    }

    /**
     * Returns the long name, so concatenating or printing a constant shows the option as typed on
     * a command line rather than the constant's Java name.
     */
    @Override
    public String toString() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public String getOneLine() {
        return oneLine;
    }

    public String getDescription() {
        return description;
    }
}

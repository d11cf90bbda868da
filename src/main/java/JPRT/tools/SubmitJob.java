package JPRT.tools;

import JPRT.Version;
import JPRT.shared.Email;
import JPRT.shared.Globals;
import JPRT.shared.JobLayout;
import JPRT.shared.JobReporter;
import JPRT.shared.MiscUtils;
import JPRT.shared.StateEnum;
import JPRT.shared.connection.Connection;
import JPRT.shared.external.ChangeRequests;
import JPRT.shared.external.ExternalCmd;
import JPRT.shared.transported.BuildTargetID;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.PlatformID;
import JPRT.shared.transported.ProductReleaseID;
import JPRT.shared.transported.SourceFiles;
import JPRT.shared.transported.StateID;
import JPRT.shared.transported.TestTargetID;
import JPRT.shared.transported.TimeStampID;
import JPRT.shared.transported.UserID;
import JPRT.shared.transported.status.BuildTargetStatus;
import JPRT.shared.transported.status.JobStatus;
import JPRT.shared.transported.status.OverallStatus;
import JPRT.shared.transported.status.TestTargetStatus;
import JPRT.tools.shared.OptionEnum;
import JPRT.tools.shared.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Used to submit build and/or test jobs into the JPRT system.
 *
 * <p>
 * This and jprt_status are the primary tools used for the JPRT system.
 * Normally you would 'cd' into your source tree when you run this command.
 *
 * <p>
 * Source trees that have been configured for JPRT have a properties
 * file at make/jprt.properties, a shell environment configuration file at
 * make/jprt.config, and the Makefile at make/Makefile should have the
 * make rules jprt_build_product, jprt_build_fastdebug, and jprt_build_debug
 * (all defined to create a binary build bundle $(JPRT_ARCHIVE_BUNDLE) for
 * archiving the build results that will be used in testing).
 *
 * <p>
 * Your job will be identified with a job ID in the format
 *      "YYYY-mm-dd-HHMMSS.${USER}.${SOURCETREE_NAME}".
 * This job ID will be unique, no other job will have this ID.
 * The SOURCETREE_NAME will either be the name in Codemgr_wsdata/id, or
 * the basename of the source tree path.
 *
 * <p>
 * Each job is composed of a set of build targets and a set of test
 * targets and the default list of targets is determined by the values
 * inside the make/jprt.properties file of the source tree.
 * The targets are identified with a string composed of a series of
 * words separated with the '-' character.
 * Each build target is composed of a platform ID and a build flavor.
 * The platform ID is a string composed of a series of words separated
 * with the '_' character, these platform words are the OS name, the
 * hardware architecture, and optionally the OS revision.
 * The build flavors are product, fastdebug, and debug.
 * So a build target might look like 'solaris_sparc_5.8-fastdebug'.
 * See the -buildtarget option for a better description of these targets.
 * Each test target is composed of a platform ID, a build flavor,
 * a VM flavor, and a testname or test identification.
 * The VM flavors are c1 (for client VM) and c2 (for server VM),
 * not all platforms have a c1 or client VM flavor.
 * So a test target might look like 'solaris_sparc_5.8-fastdebug-c2-jvm98'.
 * See the -testtarget option for a better description of these targets.
 *
 * <p>
 * If any target fails, the entire job is terminated and all active
 * targets are killed.
 * All builds of a platform must succeed before testing starts on that
 * platform, but the different platforms operate all in parallel.
 *
 * <p>
 * Parent source trees that are designated as baseline source trees, e.g. name ends with
 * "baseline", will require that the integration comment follow the integration
 * comment conventions of PRT.
 * By default, integration jobs cannot bypass testing unless -override
 * or -force is used.
 *
 * <p>
 * Examples:<br>
 * <blockquote><pre>
 *   <i>Simple job submit for an integration:</i>
 *     jprt_submit -c "Simple integration job" <br>
 *
 *   <i>Simple job submit for testing (no integration): </i>
 *     jprt_submit -n -c "Testing job" <br>
 *
 *   <i>Same as above except xtra flags for testing: </i>
 *     jprt_submit -n -c "Test of new flag!" -testflags "-XX:+NewFlag" <br>
 *
 *   <i>Submitting only a single file (rest of files come from parent): </i>
 *     jprt_submit -c "For integration" src/share/vm/runtime/globals.hpp <br>
 * </pre></blockquote>
 *
 */

public class SubmitJob {

    private static final String LINE = "#################################################################\n";
    
    public static void main(String argv[]) {
	OptionEnum opts[] = {OptionEnum.USER,
			     OptionEnum.EMAIL,
			     OptionEnum.W,
			     OptionEnum.PARENT,
			     OptionEnum.COMMENT,
			     OptionEnum.COMMENT_FILE,
			     OptionEnum.N,
			     OptionEnum.SOURCE_BUNDLE,
			     OptionEnum.SOURCE_TREE,
			     OptionEnum.BUILDS_ONLY,
			     OptionEnum.SMOKE_TEST,
			     OptionEnum.PROPERTIES,
			     OptionEnum.FORCE_INTEGRATION,
			     OptionEnum.RELEASE,
			     OptionEnum.DRYRUN,
			     OptionEnum.DEFAULTS,
			     OptionEnum.SYNC,
			     OptionEnum.STRICT_PLATFORM,
			     OptionEnum.QUICK_ABORT,
			     OptionEnum.TEST_TARGET,
			     OptionEnum.OVERRIDE,
			     OptionEnum.BUILD_TARGET,
			     OptionEnum.LIST_TARGETS,
			     OptionEnum.LIST_EXCLUDED,
			     OptionEnum.TEST_FLAGS,
			     OptionEnum.KILL_TESTS,
			     OptionEnum.ONLY_TARGETS,
			     OptionEnum.EXCLUDE_TARGETS,
			     OptionEnum.EXCLUDE_TESTS,
			     OptionEnum.ONLY_TESTS,
			     OptionEnum.REGRESSION_TESTS,
			     OptionEnum.TEST_SOURCE_BUNDLE,
			     OptionEnum.CR,
			     OptionEnum.TEST_SOURCE_TREE,
			     OptionEnum.BOOT_PRODUCT,
			     OptionEnum.IMPORT_PRODUCT,
			     OptionEnum.ID,
			     OptionEnum.PRECIOUS,
			     OptionEnum.CONTROL,
			     OptionEnum.URGENT,
			     OptionEnum.HELP,
			     OptionEnum.USAGE,
			     OptionEnum.VERBOSE,
			     OptionEnum.LOGGING,
			     OptionEnum.DEBUG,
			     OptionEnum.D};

	// Rebuild the command as typed so it can be echoed to the user and stored with the job.
	// Arguments holding a space or '*' are wrapped in single quotes so a shell reads them back as
	// one word, e.g. -c "Fix it" becomes -c 'Fix it'.
	List<String> startCommand = new ArrayList<String>();
	startCommand.add("jprt_submit");
	for (String arg: argv) {
	    if (!arg.contains(" ") && !arg.contains("*")) {
		startCommand.add(arg);
	    } else {
		startCommand.add("'" + arg + "'");
	    }
	}

	Tool tool = new Tool("jprt_submit",
			     "Submit a new job into the system", 
			     "Used to submit build and/or test jobs into the JPRT system.\n" +
			     "\n" +
			     "This and jprt_status are the primary tools used for the JPRT system.\n" +
			     "Normally you would 'cd' into your source tree when you run this command.\n" +
			     "\n" +
			     "Source trees that have been configured for JPRT have a properties\n" +
			     "file at make/jprt.properties, a shell environment configuration file at\n" +
			     "make/jprt.config, and the Makefile at make/Makefile should have the\n" +
			     "make rules jprt_build_product, jprt_build_fastdebug, and jprt_build_debug\n" +
			     "(all defined to create a binary build bundle $(JPRT_ARCHIVE_BUNDLE) for\n" +
			     "archiving the build results that will be used in testing).\n" +
			     "\n" +
			     "Your job will be identified with a job ID in the format\n" +
			     "     \"YYYY-mm-dd-HHMMSS.${USER}.${SOURCETREE_NAME}\".\n" +
			     "This job ID will be unique, no other job will have this ID.\n" +
			     "The SOURCETREE_NAME will either be the name in Codemgr_wsdata/id, or\n" +
			     "the basename of the source tree path.\n" +
			     "\n" +
			     "Each job is composed of a set of build targets and a set of test\n" +
			     "targets and the default list of targets is determined by the values\n" +
			     "inside the make/jprt.properties file of the source tree.\n" +
			     "The targets are identified with a string composed of a series of\n" +
			     "words separated with the '-' character.\n" +
			     "Each build target is composed of a platform ID and a build flavor.\n" +
			     "The platform ID is a string composed of a series of words separated\n" +
			     "with the '_' character, these platform words are the OS name, the\n" +
			     "hardware architecture, and optionally the OS revision.\n" +
			     "The build flavors are product, fastdebug, and debug.\n" +
			     "So a build target might look like 'solaris_sparc_5.8-fastdebug'.\n" +
			     "See the -buildtarget option for a better description of these targets.\n" +
			     "Each test target is composed of a platform ID, a build flavor,\n" +
			     "a VM flavor, and a testname or test identification.\n" +
			     "The VM flavors are c1 (for client VM) and c2 (for server VM),\n" +
			     "not all platforms have a c1 or client VM flavor.\n" +
			     "So a test target might look like 'solaris_sparc_5.8-fastdebug-c2-jvm98'.\n" +
			     "See the -testtarget option for a better description of these targets.\n" +
			     "\n" +
			     "If any target fails, the entire job is terminated and all active\n" +
			     "targets are killed.\n" +
			     "All builds of a platform must succeed before testing starts on that\n" +
			     "platform, but the different platforms operate all in parallel.\n" +
			     "\n" +
			     "Parent source trees that are designated as baseline source trees, e.g. name ends with\n" +
			     "\"baseline\", will require that the integration comment follow the integration\n" +
			     "comment conventions of PRT.\n" +
			     "By default, integration jobs cannot bypass testing unless -override\n" +
			     "or -force is used.\n" +
			     "\n" +
			     "Examples:\n" +
			     "\n" +
			     "  Simple job submit for an integration:\n" +
			     "    jprt_submit -c \"Simple integration job\" \n" +
			     "\n" +
			     "  Simple job submit for testing (no integration): \n" +
			     "    jprt_submit -n -c \"Testing job\" \n" +
			     "\n" +
			     "  Same as above except xtra flags for testing: \n" +
			     "    jprt_submit -n -c \"Test of new flag!\" -testflags \"-XX:+NewFlag\" \n" +
			     "\n" +
			     "  Submitting only a single file (rest of files come from parent): \n" +
			     "    jprt_submit -c \"For integration\" src/share/vm/runtime/globals.hpp \n" +
			     "\n",
			     opts, "[files/dirs]", argv, false, false);
	
	tool.stdout("JPRT Version: " + Version.getCurrent() + "\n");
	List<String> files = tool.getTrailingArgs();


	// ###########################
	//    Compute the user info
	// ###########################
	String user = tool.getOptionValue(OptionEnum.USER,
					  Globals.user_name);
	// Repeated -email values are joined into one string and commas become spaces, so "-email a,b"
	// and "-email a -email b" both give a space-separated list. With no -email, the address is
	// looked up from the user name.
	String email = null;
	List<String> emails = tool.getOptionValues(OptionEnum.EMAIL);
	if (emails != null && emails.size() != 0) {
	    email = MiscUtils.cmdString(emails);
	    email = email.replace(",", " ");
	} else {
	    email = Email.getUserEmailAddress(user);
	}
	
	// The UserID is built before the null checks below. Those checks, not the constructor, are
	// what reject a missing user or email.
	UserID userId = new UserID(user, email);
	
	if (user == null) {
	    tool.usageError("Could not determine user, use the -user option.");
	}
	
	if (email == null) {
	    tool.usageError("Unable to determine email address, use the " +
			     "-email option.");
	}

	// ########################################
	// ########### Now get the files ##########
	// ########################################
	String bundleDirs = null;
	String makeDir = MiscUtils.cleanupPath(Globals.getMakeDirectory());
	SourceFiles sourceFiles = null;

	List<String> controlList = tool.getOptionValues(OptionEnum.CONTROL);
	String id = tool.getOptionValue(OptionEnum.ID, null);
	boolean precious = tool.getOptionBooleanValue(OptionEnum.PRECIOUS, false);

	// See if the user is giving us a source bundle
	String sourceBundle = tool.getOptionValue(OptionEnum.SOURCE_BUNDLE, null);
	String sourceTree = tool.getOptionValue(OptionEnum.SOURCE_TREE, null);
	boolean shouldIntegrate = false;
	boolean shouldSync = false;
	boolean shouldForce = false;

	// Control jobs use control/make as the make directory and bundle the listed directories plus
	// "control". Sync, integrate and force stay false here, so a control job is never an
	// integration job.
	if (controlList != null && controlList.size() > 0) {
	    makeDir = "control/make";
	    sourceFiles = new SourceFiles(id, new File(sourceTree), makeDir);
	    bundleDirs = MiscUtils.cmdString(controlList) + " " + "control";
	} else {
	    // A bundle and a tree are mutually exclusive only outside control jobs.
	    if (sourceTree != null && sourceBundle != null) {
		tool.usageError("Cannot supply both a source " +
			    " bundle and source tree.");
	    }

	    if (sourceBundle != null) {
		sourceFiles = new SourceFiles(id, sourceBundle, makeDir);
	    } else if (sourceTree != null) {
		sourceFiles = new SourceFiles(id, new File(sourceTree), makeDir);
	    } else {
		// Only this branch, which works from a workspace and its parent, can integrate. Sync
		// defaults on, and integration is on unless -n is given.
		String sourcetreePath = tool.getOptionValue(OptionEnum.W, null);
		String parentPath = tool.getOptionValue(OptionEnum.PARENT, null);
		shouldSync = tool.getOptionBooleanValue(OptionEnum.SYNC, true);
		shouldIntegrate = !tool.getOptionBooleanValue(OptionEnum.N, false);
		shouldForce = tool.getOptionBooleanValue(OptionEnum.FORCE_INTEGRATION, false);

		sourceFiles = new SourceFiles(id, sourcetreePath, parentPath,
					      shouldSync, shouldIntegrate,
					      shouldForce, makeDir);
	    }
	}

	// The source tree's properties are read first. The -properties file is read after them, and
	// every Globals lookup below (bundle dirs, source dirs, regression tests, releases) sees both.
	sourceFiles.readProperties();
	
	String propertyFile = tool.getOptionValue(OptionEnum.PROPERTIES, null);
	if (propertyFile != null) {
	    Globals.readPropertyFile(new File(propertyFile));
	}
	
	// Control jobs already set bundleDirs, so the property default applies only to the other kinds
	// of source.
	if (bundleDirs == null) {
	    bundleDirs = MiscUtils.cmdString(Globals.getBundleSrcDirs());
	}
	    
	// No files given, so use the default source dirs
	if (files == null || files.size() == 0) {
	    files = new ArrayList<String>();
	    files.addAll(Globals.getSrcDirs());
	}

	// Regression tests from -regtests and from the properties are merged. Any entry at all makes
	// the sources include test sources (needRegTests) and adds regression test targets later.
	List<String> regTests = tool.getOptionValues(OptionEnum.REGRESSION_TESTS);
	List<String> propRegTests = Globals.getRegTests();
	if (propRegTests != null && propRegTests.size() > 0) {
	    if (regTests == null) {
		regTests = new ArrayList<String>();
	    }
	    regTests.addAll(propRegTests);
	}

	boolean needRegTests = false;
	if (regTests != null && regTests.size() > 0) {
	    needRegTests = true;
	}

	sourceFiles.selection(MiscUtils.cmdString(files),
			      MiscUtils.cmdString(Globals.getSrcDirs()),
			      bundleDirs, needRegTests);
	// All local validation of the sources happens before the system is contacted, so a bad source
	// setup fails without touching the driver.
	String msg = sourceFiles.validate(userId);
		    
	if (msg != null) {
	    tool.exit(msg);
	}


	// #######################################################
	// #### Exit immediately if the system does not appear ###
	// #### to be accepting new work.                      ###
	// #######################################################
	Connection connection = tool.getConnection();
	// A null connection means the driver could not be reached at all. A driver that answers but
	// refuses work is reported separately.
	if (connection == null) {
	    tool.exit("The system appears to be down. Please try again later.");
	} else if (! tool.isDriverAcceptingWork(connection)) {
	    tool.exit("The system is not accepting new work. Please try again later.");
	}


	// ###############################################################
	// ####    Gather the assortment of options prop to command line ##
	// ###############################################################
	boolean dryrun = tool.getOptionBooleanValue(OptionEnum.DRYRUN, false);
	boolean defaults = tool.getOptionBooleanValue(OptionEnum.DEFAULTS, true);	
	boolean quickabort = tool.getOptionBooleanValue(OptionEnum.QUICK_ABORT, true);
	boolean killtests = tool.getOptionBooleanValue(OptionEnum.KILL_TESTS, true);
	boolean buildsOnly = tool.getOptionBooleanValue(OptionEnum.BUILDS_ONLY, false);
	boolean smokeTestsOnly = tool.getOptionBooleanValue(OptionEnum.SMOKE_TEST, false);
	boolean override = tool.getOptionBooleanValue(OptionEnum.OVERRIDE, false);
	boolean listTargets = tool.getOptionBooleanValue(OptionEnum.LIST_TARGETS, false);
	boolean listExcludedTargets = tool.getOptionBooleanValue(OptionEnum.LIST_EXCLUDED, false);
	boolean verbose = tool.getOptionBooleanValue(OptionEnum.VERBOSE, false);
	boolean strictPlatform = tool.getOptionBooleanValue(OptionEnum.STRICT_PLATFORM, true);
	boolean urgent = tool.getOptionBooleanValue(OptionEnum.URGENT, false);
	boolean needSiblingBuild = Globals.getNeedSiblingBuild();

	// #########################
	// ## Find product release
	// #########################
	String releaseName = tool.getOptionValue(OptionEnum.RELEASE,
						 Globals.getDefaultRelease());
	// An unknown release name ends the run here, because every target lookup below needs a
	// release.
	ProductReleaseID productRelease = ProductReleaseID.fromString(releaseName);
	if (productRelease == null) {
	    tool.exit("No product release object found for:" + releaseName);
	}

	// ############################
	// ## Find boot product release
	// ############################
	String bootName = tool.getOptionValue(OptionEnum.BOOT_PRODUCT, null);
	ProductReleaseID bootProduct = null;
	// The boot product defaults to the one named by the release, and the import product defaults
	// to the release itself. An explicit name replaces either default.
	if (bootName == null) {
	    bootProduct = productRelease.getBootProduct();
	} else {
	    bootProduct = ProductReleaseID.fromString(bootName);
	}
	if (bootProduct == null) {
	    tool.exit("No boot product release object found for:" + bootName);
	}

	// ##############################
	// ## Find import product release
	// ##############################
	String importName = tool.getOptionValue(OptionEnum.IMPORT_PRODUCT, null);
	ProductReleaseID importProduct = null;
	if (importName == null) {
	    importProduct = productRelease;
	} else {
	    importProduct = ProductReleaseID.fromString(importName);
	}
	if (importProduct == null) {
	    tool.exit("No import product release object found for:" + importName);
	}

	// ###################
	// ## Command Line Options
	// ###################
	String testFlags = tool.getOptionValue(OptionEnum.TEST_FLAGS, "");
	List<String> oTargets = tool.getOptionValues(OptionEnum.ONLY_TARGETS);
	List<String> eTargets = tool.getOptionValues(OptionEnum.EXCLUDE_TARGETS);
	List<String> etTargets = tool.getOptionValues(OptionEnum.EXCLUDE_TESTS);
	List<String> bTargets = tool.getOptionValues(OptionEnum.BUILD_TARGET);
	List<String> tTargets = tool.getOptionValues(OptionEnum.TEST_TARGET);
	List<String> otTargets = tool.getOptionValues(OptionEnum.ONLY_TESTS);
	String comment = tool.getOptionValue(OptionEnum.COMMENT, null);
	String commentFile = tool.getOptionValue(OptionEnum.COMMENT_FILE, null);
	List<String> crOption = tool.getOptionValues(OptionEnum.CR);

	// An empty string, not null, lets the length check and the concatenation below work whether or
	// not -c was given.
	if (comment == null) {
	    comment = "";
	}

	// The file text is appended after the -c text with the platform line ending between them.
	// Without -c, the comment starts with that line ending. A file that cannot be read ends the
	// run.
	if (commentFile != null) {
	    String mcomment = MiscUtils.readFileContents(commentFile,
							 Globals.getEolString());
	    if (mcomment == null) {
		tool.exit("Comment file could not be read:" + commentFile);
	    }
	    comment = comment + Globals.getEolString() + mcomment;
	}

	String jobName = sourceFiles.getName();
	List<String> crList = null;


	// Integration jobs are always precious, whatever -precious said.
	if (shouldIntegrate) {
	    precious = true;

	    if (shouldForce) {
		tool.stdout("\nWARNING - forced integration!\n");
	    }

	    if (! defaults) {
		tool.usageError("Cannot use -nodefaults on an integration job.");
	    }

	    if (testFlags.length() > 0) {
		tool.usageError("Cannot use -testflags on an integration job.");
	    }

	    if (buildsOnly) {
		tool.usageError("Cannot use -buildsonly on an integration job.");
	    }

	    // Target and test filters are allowed on an integration job only with -force or -override.
	    if (! shouldForce && !override &&
		   (!eTargets.isEmpty() ||
		    !oTargets.isEmpty() ||
		    !etTargets.isEmpty() ||
		    !otTargets.isEmpty())) {
		tool.usageError("You cannot exclude targets on an integration job.");
	    }

	    if (comment.length() == 0) {
		tool.usageError("Must specify a comment, use the -comment or -m options.");
	    }

	    // -override skips the comment convention check, but -force does not.
	    if (!override) {
		msg = sourceFiles.validateIntegrationComment(comment);
		if (msg != null) {
		    tool.exit(msg);
		}
	    }

	    // ###################################
	    // ## Require CR on Integration Jobs ##
	    // ###################################
	    crList = ChangeRequests.getList(crOption, comment);
		    
	    if (crList.isEmpty() && !override) {
		tool.usageError("Must supply CR list with -cr on an integration job.");
	    }

	} else if (shouldForce) {
	    tool.usageError("Makes no sense to force a non-integration job");
	}

	if (! buildsOnly) {
	    if (smokeTestsOnly) {
		tool.stdout("\nWARNING - very few tests will be run\n");
	    }

	    if (! defaults) {
		tool.stdout("Warning - no default test targets." +
				  " All targets must be added manually.");
	    } else if (shouldIntegrate && smokeTestsOnly && !shouldForce && !override) {
		tool.exit("You cannot run just smoketests on an integration job.\n" +
			  "It is not recommended, but if you absolutely must do this,\n" +
			  "the -override option will override this behavior.");
	    }
	}

	if (! defaults) {
	    tool.stdout("Warning - no default build targets. All targets must be added manually.");
	}

	// #########################################################
	// ### Request a new JobID from the Driver for this job. ####
	// #########################################################
	JobID jobID = tool.getNewJobID(connection, user, jobName);

	// #####################################################
	// ### Print information about the job for the user. ####
	// #####################################################
	int lWid = 22;
	String message = "\n";
	message += LINE;
	message += MiscUtils.stringToWidth(lWid, "Email:", 1, false) +
	    email + "\n";
	message += MiscUtils.stringToWidth(lWid, "Source Input:", 1, false) +
	    sourceFiles.toString() + "\n";

	if (sourceFiles.getPrimaryParentPath() != null) {
	    message += MiscUtils.stringToWidth(lWid, "Parent:", 1, false) +
		sourceFiles.getPrimaryParentPath() + "\n";
	}
	if (files.size() > 0) {
	    message += MiscUtils.stringToWidth(lWid, "Files/Dirs:", 1, false) +
		MiscUtils.cmdString(files) + "\n";
	}

	message += "Command: " + MiscUtils.cmdString(startCommand) + "\n";
	message += LINE;
	tool.stdout(message);
	Globals.detail(message);


	// ############################################################
	// ###### Create the job directory for these results   ########
	// ############################################################
	PlatformID platform = Globals.hostPlatform();
	// uniquePath is used only for the messages. With -dryrun nothing is created on disk. Otherwise
	// mkdirs returning false, including when the directory already exists, ends the run.
	String rootDir = jobID.getRootDirectory(platform);
	File jobDirectory = new File(rootDir);
	String jobDir = MiscUtils.uniquePath(jobDirectory);
	if (! dryrun) {
	    if (! jobDirectory.mkdirs()) {
		tool.exit("Unable to create job directory: " + jobDir);
	    }
	}
	Globals.detail("job directory: " + jobDir);


	// ################################################################
	// ###### Get the build and test targets unless ruled out. ########
	// ################################################################
	List<BuildTargetStatus> buildTargets = new ArrayList<BuildTargetStatus>();
	List<TestTargetStatus> testTargets = new ArrayList<TestTargetStatus>();

	// With -nodefaults both lists start empty, and only explicitly added targets remain. Builds
	// must be non-empty here. Tests may be empty but not null.
	if (defaults) {
	    buildTargets = BuildTargetStatus.getAll(jobID, productRelease,
						    bootProduct,
						    importProduct,
						    makeDir);
	    if (buildTargets == null || buildTargets.size() <= 0) {
		tool.exit("Cannot get build targets for this product release: " + 
				productRelease.toString());
	    }

	    if (! buildsOnly) {
		testTargets = TestTargetStatus.getAll(jobID, userId, testFlags,
						      killtests,
						      productRelease,
						      needSiblingBuild);

		if (testTargets == null) {
		    tool.exit("Cannot get test targets for product release: " + 
				      productRelease.toString());
		}
	    }
	}

	ArrayList<BuildTargetStatus> removedBuilds = new ArrayList<BuildTargetStatus>();
	ArrayList<TestTargetStatus> removedTests = new ArrayList<TestTargetStatus>();


	// The "only" lists (false) are applied before the "exclude" lists (true). Builds use the
	// general target filters. Tests also get -onlytests and -excludetests. Every dropped entry is
	// kept for -listexcluded.
	MiscUtils.excludeFromList(false, oTargets, buildTargets, removedBuilds);
	MiscUtils.excludeFromList(true, eTargets, buildTargets, removedBuilds);

	MiscUtils.excludeFromList(false, oTargets, testTargets, removedTests);
	MiscUtils.excludeFromList(true, eTargets, testTargets, removedTests);
	MiscUtils.excludeFromList(false, otTargets, testTargets, removedTests);
	MiscUtils.excludeFromList(true, etTargets, testTargets, removedTests);

	// Explicit -buildtarget, -testtarget and regression targets are added after filtering, so the
	// exclude and only lists never remove them.
	List<BuildTargetID> extraBuilds = BuildTargetID.getAll(productRelease, bTargets);
	if (extraBuilds != null && extraBuilds.size() > 0) {
	    MiscUtils.addToList(buildTargets,
				BuildTargetStatus.getAll(jobID, productRelease,
							 bootProduct,
							 importProduct,
							 makeDir,
							 extraBuilds));
	}

	List<TestTargetID> extraTests = TestTargetID.getAll(productRelease, tTargets);
	if (extraTests != null && extraTests.size() > 0) {
	    MiscUtils.addToList(testTargets,
				TestTargetStatus.getAll(jobID, userId, testFlags,
							killtests,
							productRelease,
							needSiblingBuild,
							extraTests));
	}

	if (needRegTests) {
	    List<TestTargetID> regressionTests =
                   TestTargetID.getRegTests(productRelease, regTests);
	    MiscUtils.addToList(testTargets,
			TestTargetStatus.getAll(jobID, userId, testFlags,
						killtests, productRelease,
						needSiblingBuild,
						regressionTests));
	}


	// Job must be submitted with at least one build target
	if (buildTargets == null || buildTargets.size() == 0) {
	    tool.exit("No build targets supplied, you need at least one build target.");
	}

	// ####################################################################
	// ### Prune tests without a matching build target (due to filtering)
	// ####################################################################
	if (testTargets != null && testTargets.size() > 0) {
	    // Tests whose build target was filtered out, or was never present, are removed through the
	    // iterator to avoid a concurrent modification error. strictPlatform controls how exactly
	    // the platform must match. This also drops explicitly added tests that have no build, and
	    // they show up as excluded.
	    Iterator<TestTargetStatus> it = testTargets.listIterator();
	    while (it.hasNext()) {
		TestTargetStatus s = it.next();
		BuildTargetID bid = s.getTestTargetID().getBuildTargetID();
		BuildTargetStatus bs = 
		    BuildTargetStatus.findBuildStatus(buildTargets, bid, strictPlatform);
		if (bs == null) {
		    removedTests.add(s);
		    it.remove();
		}
	    }
	}

	// #####################################################
	// ######          List Information             #######
	// #####################################################
	if (listExcludedTargets) {
	    Globals.message(listBuildTargets("Excluded builds", removedBuilds));
	    Globals.message(listTestTargets("Excluded tests", removedTests));
	}

	if (listTargets) {
	    Globals.message(listBuildTargets("Build targets", buildTargets));
	    Globals.message(listTestTargets("Test targets", testTargets));
	}

	// #####################################################
	// ### Create the new JobStatus object to be submitted.
	// #####################################################
	JobStatus job = new JobStatus(MiscUtils.cmdString(startCommand),
				      jobID, new StateID(StateEnum.NOT_STARTED),
				      sourceFiles, new TimeStampID(),
				      new TimeStampID(), new TimeStampID(0L),
				      userId, comment,
				      MiscUtils.cmdString(crList),
				      strictPlatform,
				      quickabort, precious, urgent,
				      buildTargets, testTargets);

	// #####################################################
	// ###### Prepare the local JobLayout for the job ######
	// #####################################################
	JobLayout layout = new JobLayout(job.getJobID());
	// Local job space is prepared before the driver sanity check, and it is prepared even on a dry
	// run.
	layout.prepSpace();

	// ##########################################
	// ###### Ask driver if job should work ######
	// ##########################################
	if (! tool.driverSanityCheck(connection, job)) {
	    job.failed();
	    tool.exit("Driver sanity check failed, the driver refused to accept the job.");
	}

	// A dry run stops after the sanity check, before any sources are bundled or the job is
	// submitted.
	if (dryrun) {
	    job.failed();
	    tool.stdout("Dry run has completed");
	    tool.exit();
	}

	// ########################################################################
	// ###### Prepare the source bundle for the job ######
	// ########################################################################
	Globals.message("Preparing sources for the job.");

	// Private temp dir for the source and test bundles, named per user and time.
	String tempDirName = MiscUtils.pathGlue(Globals.tmpDir,
						MiscUtils.getBasename(layout.srcBundlePrefix()) +
						Globals.user_name + "_" +
						new TimeStampID().toString());
	ExternalCmd.mkdir(tempDirName);

	// Any non-null message is an error. The temp directory is removed before exiting so failed
	// runs leave nothing in tmpDir.
	msg = sourceFiles.prepareSources(tempDirName, layout);

	if (msg != null) {
	    ExternalCmd.rmdir(tempDirName);
	    job.failed();
	    tool.exit(msg);
	} else {
	    Globals.message("Successfully prepared sources for the job.");
	}

	// Test sources are bundled only when regression tests were requested, from -testsourcebundle
	// or -testsourcetree if given.
	if (needRegTests) {
	    String testBundle = tool.getOptionValue(OptionEnum.TEST_SOURCE_BUNDLE, null);
	    String testTree = tool.getOptionValue(OptionEnum.TEST_SOURCE_TREE, null);

	    msg = sourceFiles.prepareTestSources(tempDirName, layout,
						 testBundle, testTree);

	    if (msg != null) {
		ExternalCmd.rmdir(tempDirName);
		job.failed();
		tool.exit(msg);
	    }
	}

	// ###############################
	// ###### Show job to user ######
	// ###############################
	tool.stdout("The following job is being submitted:");
	JobReporter jobReporter = new JobReporter(job);
	tool.stdout(LINE + jobReporter.jobStatusSummary() + LINE);


	// ####################
	// ###### Submit ######
	// ####################
	if (tool.submitJob(connection, job)) {
	    tool.stdout("Job " + jobID.toString() + " was submitted successfully.\n");
	} else {
	    // Clean up the sources, we will not be sending the job
	    ExternalCmd.rmdir(tempDirName);

	    job.failed();
	    tool.stdout("Job " + jobID.toString() + " failed during submission.");
	    tool.stdout("Checking System status...");
	    OverallStatus status = 
		tool.getOverallStatus(connection, false);
	    // The status query is only for the user's information. A null status still ends in the
	    // same failure exit.
	    if (status == null) {
		tool.stdout("Unable to extract Status information.");
	    } else {
		tool.stdout(status.getStatusString(verbose));
	    }
	    tool.stdout(MiscUtils.banner("FAILED"));
	    tool.exit("The job submit has failed.");
	}

	// #######################################
	// ###### Clean up temporary files  ######
	// #######################################
	ExternalCmd.rmdir(tempDirName);

	tool.exit();
    }
    

    /**
     * Formats a "*** header:" line followed by one line per target, each indented six spaces. An
     * empty list gives just the header line.
     */
    private static String listBuildTargets(String header, List<BuildTargetStatus> list) {
	StringBuilder str = new StringBuilder();

	str.append("*** ");
	str.append(header);
	str.append(":\n");
	for (BuildTargetStatus s: list) {
	    str.append("      ");
	    str.append(s.toString());
	    str.append("\n");
	}
	return str.toString();
    }


    /**
     * Same layout as listBuildTargets, for test targets.
     */
    private static String listTestTargets(String header, List<TestTargetStatus> list) {
	StringBuilder str = new StringBuilder();

	str.append("*** ");
	str.append(header);
	str.append(":\n");
	for (TestTargetStatus s: list) {
	    str.append("      ");
	    str.append(s.toString());
	    str.append("\n");
	}
	return str.toString();
    }


   
}

/*
 * Static helpers for the package: copying and searching files, reading whole files, log tails and
 * streams, normalizing paths and mapping them to network paths, converting between command
 * strings, arrays and lists, comparing versions, and formatting widths, durations and times.
 * Several file helpers open streams in a try block, close them in finally, and log IO failures
 * through Globals instead of throwing, while copy and fgrep let exceptions reach the caller. Path
 * helpers such as pathGlue, getBasename, getBackupDir and the list-file writers all pass their
 * results through cleanupPath. Two helpers, banner and makeExcludeListFile, run shell commands
 * through ExternalCmd and fall back or skip when a command fails.
 */
package JPRT.shared;

import JPRT.shared.external.ExternalCmd;
import JPRT.shared.external.ReturnValue;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * JUnit tests are in MiscUtilsTest.java
 */
public class MiscUtils {

    /**
     * Size of the byte and char buffers used by the copy and read loops: each read asks for up to
     * 65536 bytes or chars.
     */
    private static final int IO_BUFFER_SIZE = 65536;

    /**
     * Scans line by line and returns the first line that holds pattern as a plain substring
     * (indexOf, not a regular expression), or null when no line matches; open and read errors
     * propagate, and the reader is closed in finally either way.
     */
    private static String fgrep(String pattern, File f)
            throws FileNotFoundException, IOException {

        String result = null;

        BufferedReader in = null;

        try {
            in = new BufferedReader(new FileReader(f));

            String line;

            while ((line = in.readLine()) != null) {
                if (line.indexOf(pattern) >= 0) {
                    result = line;
                    break;
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }

        }

        return result;
    }

    // Return the first line in a file matching a pattern or null if not found.
    public static String fileContains(File f, String pattern)
            throws FileNotFoundException, IOException {
        // The arguments are given in the opposite order to fgrep's (pattern, file) signature.
        return fgrep(pattern, f);
    }

    // Copy src to dst or if append is true to the end of dst
    private static long copy(File src, File dst, boolean append)
            throws IOException {

        // Holds the failure from the read/write loop so that both streams can be closed before it
        // is rethrown.
        IOException etoss = null;

        FileInputStream is = null;
        FileOutputStream os = null;

        long result = 0;

        try {
            is = new FileInputStream(src);
            // With append false the destination is truncated; with true the new bytes go after its
            // existing contents.
            os = new FileOutputStream(dst.getPath(), append);

            result = 0;
            byte[] buf = new byte[IO_BUFFER_SIZE];
            int cnt = 0;

            // read returns -1 at end of file, and result adds up the bytes written: a 100000-byte
            // file gives 100000 after reads of 65536 and 34464.
            while ((cnt = is.read(buf, 0, buf.length)) > 0) {
                os.write(buf, 0, cnt);
                result += cnt;
            }

        } catch (IOException e) {
            // Caller can choose to ignore for any reason at all
            etoss = e;
            Globals.detail(etoss, "Exception writing streams");

        } finally {

            // Close failures are only logged, so they never replace a copy failure and never reach
            // the caller.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Globals.detail(e, "Exception closing input stream");
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Globals.detail(e, "Exception closing output stream");
                }
            }
        }

        // A copy failure is logged again and rethrown only after both streams are closed.
        if (etoss != null) {
            Globals.detail(etoss, "Exception copying file");
            throw etoss;
        }

        return result;
    }

    // Copy src to dst. Return number of bytes copied. May throw IOException.
    public static long copy(File src, File dst)
            throws IOException {
        return copy(src, dst, false);
    }

    // Copy src to the end of writer dst. Return the number of copied characters.
    public static long copy(File src, Writer dst)
            throws IOException {

        long result = 0;

        BufferedReader reader = null;

        try {
            // FileReader decodes with the platform default charset; dst is written but neither
            // flushed nor closed, so the caller owns it.
            reader = new BufferedReader(new FileReader(src));

            result = 0;
            char[] buf = new char[IO_BUFFER_SIZE];
            int cnt = 0;

            // result counts chars, not bytes, so for multi-byte text it is smaller than the file
            // length.
            while ((cnt = reader.read(buf, 0, buf.length)) > 0) {
                dst.write(buf, 0, cnt);
                result += cnt;
            }

        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return result;
    }

    // try to workaround automount problem in automounted files space
    public static void automountWorkaroundHack(File file_or_dir) {

        // Polls once a second for up to 20 seconds until the path appears; a path that never
        // appears, or anything that is not a directory, returns after this wait.
        for (int i = 0; !file_or_dir.exists() && (i < 20); i++) {
            sleep(1);
        }

        if (!file_or_dir.isDirectory()) {
            return;
        }

        String[] x = file_or_dir.list();

        int i = 0;

        // File.list() returns null when a directory cannot be read, so this retries once a second
        // for up to 20 more seconds until it gives an array; the listing itself is not used.
        while ((x == null) && (i < 20)) {
            sleep(1);
            x = file_or_dir.list();
            i++;
        }
    }

    // Return command from an array of arguments
    public static String cmdString(String[] cmd) {

        StringBuilder command = new StringBuilder();

        // Arguments are joined with single spaces as given, with no quoting; null gives an empty
        // string, and {"ls", "-l"} gives "ls -l".
        if (cmd != null) {

            for (int i = 0; i < cmd.length; i++) {
                command.append(cmd[i]);
                if (i != cmd.length - 1) {
                    command.append(" ");
                }
            }
        }

        return command.toString();
    }

    public static String cmdString(List<String> cmd) {
        String result = "";
        if (cmd != null) {
            // A null list gives "" without building an array.
            result = cmdString(toArray(cmd));
        }
        return result;
    }

    public static String[] toArray(List<String> cmd) {
        
        // Null or empty input gives a zero-length array rather than null.
        String[] ar = new String[0];

        if ((cmd != null) && (cmd.size() != 0)) {
            ar = new String[cmd.size()];
            int i = 0;
            for (String s : cmd) {
                ar[i++] = s;
            }
        }

        return ar;
    }

    public static List<String> toList(String[] cmd) {

        // Null or empty input gives an empty, modifiable list.
        List<String> list = new ArrayList<String>();

        if ((cmd != null) && (cmd.length > 0)) {
            for (int i = 0; i < cmd.length; i++) {
                list.add(cmd[i]);
            }
        }

        return list;
    }

    public static List<String> toList(String cmd) {

        List<String> list;

        if ((cmd == null) || (cmd.length() == 0)) {
            list = new ArrayList<String>();
        } else {
            // Splits on runs of whitespace, so "a  b\tc" gives [a, b, c]; leading whitespace makes
            // the first element an empty string, because String.split keeps a leading empty part.
            String[] parts = cmd.split("\\s\\s*");
            list = toList(parts);
        }

        return list;
    }

    private static String spaces(int len) {

        StringBuilder sb = new StringBuilder();

        // Zero or negative lengths give an empty string, which lets stringToWidth pass a negative
        // padding when s is wider than the field.
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                sb.append(" ");
            }
        }

        return sb.toString();
    }

    // Return the given string justified to width followed by post spaces.
    public static String stringToWidth(int width, String s, int post,
            boolean right) {
        StringBuilder sb = new StringBuilder();
        // The padding is the width left after s and the trailing spaces: width 10, "abc" and post
        // 2 give len 5, so right-justified the result is five spaces, abc, then two spaces; a
        // negative len adds no padding, and the result is then wider than width.
        int len = width - s.length() - post;
        if (right) {
            sb.append(spaces(len));
            sb.append(s);
        } else {
            sb.append(s);
            sb.append(spaces(len));
        }
        sb.append(spaces(post));
        return sb.toString();
    }

    // Return word after name or null if none found in fullString
    public static String getWordAfter(String fullString, String name) {

        String result = null;

        if ((fullString == null) || (name == null)) {
            return result;
        }

        // Words are split on runs of whitespace, and the loop stops one short of the end because
        // the last word has no follower: "-os linux -arch x86" with name "-arch" gives "x86", and
        // with name "x86" gives null.
        String[] words = fullString.split("\\s\\s*");

        for (int i = 0; i < words.length - 1; i++) {
            if (words[i].equals(name)) {
                result = words[i + 1];
                break;
            }
        }

        return result;
    }

    private static int[] splitNumbers(String versionNumber) {
        int[] numbers = null;
        if (versionNumber != null) {
            // Each dot-separated part is parsed as a decimal int: "1.10.2" gives {1, 10, 2}, and a
            // non-numeric part such as "2a" throws NumberFormatException.
            String[] words = versionNumber.split("\\.");
            numbers = new int[words.length];
            for (int i = 0; i < words.length; i++) {
                numbers[i] = new Integer(words[i]).intValue();
            }
        }
        return numbers;
    }

    public static boolean isMinimumVersion(String version, String needed) {
        int[] vers = splitNumbers(version);
        int[] need = splitNumbers(needed);
        // Only as many parts as the shorter version has are compared, so "7" against "7.1"
        // compares 7 with 7, finds them equal and returns true.
        int len = vers.length;
        if (len > need.length) {
            len = need.length;
        }
        boolean result = false;
        if (len > 0) {
            result = true;
            // Compares part by part from the left and stops at the first difference: "7.6" against
            // "7.7" gives false at the second part, "7.7" against "2.1" gives true at the first,
            // and all-equal parts leave result true.
            for (int i = 0; i < len; i++) {
                if (vers[i] < need[i]) {
                    result = false;
                    break;
                }
                if (vers[i] > need[i]) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    // JPRT names cannot have spaces or tabs for usability
    public static void checkName(String name) {
        // These asserts run only when the JVM has assertions enabled; otherwise any name passes.
        assert name != null : "name cannot be null";
        assert name.indexOf(" ") == -1 : "name cannot contain spaces: " + name;
        assert name.indexOf("\t") == -1 : "name cannot contain tabs: " + name;
        assert name.indexOf("\n") == -1 : "name cannot contain newlines: " + name;
    }

    // Return the unique path to a file or directory if fileName exists.
    // Otherwise return the raw relative path fileName
    public static String uniquePath(String fileName) {
        checkName(fileName);
        return uniquePath(new File(fileName));
    }

    public static String uniquePath(File f) {
        String str;
        // An existing file gets its canonical path, with symbolic links and . and .. parts
        // resolved; if that throws, the absolute path passed through cleanupPath is used instead.
        if (f.exists()) {
            try {
                str = f.getCanonicalPath();
            } catch (IOException e) {
                // File.getCanonicalPath may throw an IOException
                str = cleanupPath(f.getAbsolutePath());
                Globals.detail(e, "Exception getting uniquePath");
            }
            // The resolved path is held to the same no-whitespace rule as the input name.
            checkName(str);
        } else {
            // Path could not be determined, caller must deal (probably not important)
            str = f.getPath();
        }
        return str;
    }

    public static String readFileContents(File file, String newLine) {

        BufferedReader bufferedReader = null;
        String contents = null;

        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            String temp;
            StringBuilder sb = new StringBuilder();
            // readLine drops line terminators, so each line, the last one included, gets newLine
            // appended: lines a and b with "\n" give "a\nb\n". A read failure leaves contents
            // null, even if some lines were already read.
            while ((temp = bufferedReader.readLine()) != null) {
                sb.append(temp);
                sb.append(newLine);
            }
            contents = sb.toString();
        } catch (IOException e) {
            Globals.warning(e, "Cannot read file contents: " + file.getPath());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Globals.warning(e, "IOException closing file: "
                            + file.getPath());
                }
            }
        }

        return contents;
    }

    public static String readFileContents(String fileName, String newLine) {
        // uniquePath runs checkName on the name and, for an existing file, uses its canonical
        // path.
        String s = MiscUtils.uniquePath(fileName);
        File file = new File(s);
        return readFileContents(file, newLine);
    }

    // Only a fixed number of bytes per requested line is read from
    // the end of the log file.
    public static String lastLines(String logPath, int nLines) {
        StringBuilder sb = new StringBuilder();

        File logFile = new File(logPath);
        if (logFile.exists()) {
            long length = logFile.length();
            // Only the last 512 bytes per requested line are read: a 10000-byte log with nLines 5
            // skips 7440 bytes and reads the final 2560, and a smaller log is read whole.
            long skipLength = length - (nLines * 512L);

            if (skipLength <= 0) {
                skipLength = 0;
            }

            BufferedReader bufferedReader = null;
            try {
                // skipLength counts bytes, so it is skipped in the file, below the reader.
                FileInputStream in = new FileInputStream(logFile);
                bufferedReader = new BufferedReader(new InputStreamReader(in));
                String temp;

                // skip may move fewer bytes than asked, so it repeats until skipLength bytes are
                // passed; after a nonzero skip, the first line read can begin partway through a
                // line.
                for (long skipped = 0; skipped < skipLength;) {
                    skipped += in.skip(skipLength - skipped);
                }
                // Ring buffer of the last nLines lines: lineNumber is the slot for the next line,
                // so after the loop it points at the oldest line kept.
                String[] lastXLines = new String[nLines];
                // This text survives only when no line is read, because the first line read
                // overwrites slot 0.
                lastXLines[0] = "Log file was empty";
                int lineNumber = 0;
                while ((temp = bufferedReader.readLine()) != null) {
                    lastXLines[lineNumber] = temp;
                    lineNumber = (lineNumber + 1) % nLines;
                }

                // Reads the slots from oldest to newest: with nLines 3 and lines a, b, c, d, the
                // line d sits in slot 0, lineNumber ends at 1, and the output is b, c, d; slots
                // never filled stay null and are skipped.
                for (int i = 0; i < nLines; i++) {
                    temp = lastXLines[(lineNumber + i) % nLines];
                    if (temp != null) {
                        sb.append(temp);
                        sb.append("\n");
                    }
                }
            } catch (IOException e) {
                Globals.warning(e, "IOException while reading log: " + logPath);
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        Globals.detail(e, "IOException closing log file");
                    }
                }
            }
        } else {
            sb.append("Log file does not exist.");
        }

        return sb.toString();
    }

    public static String readInputStream(InputStream src) {

        // Decodes with the platform default charset and reads to the end of the stream; src is not
        // closed here, and an IOException returns the text read so far.
        BufferedInputStream bin = new BufferedInputStream(src);
        InputStreamReader r = new InputStreamReader(bin);

        StringBuilder sb = new StringBuilder();
        char[] buf = new char[IO_BUFFER_SIZE];
        int cnt;

        try {
            while ((cnt = r.read(buf, 0, buf.length)) > 0) {
                sb.append(buf, 0, cnt);
            }
        } catch (IOException e) {
            Globals.warning(e, "Cannot read file contents");
        }

        return sb.toString();
    }

    public static <T> void excludeFromList(
            boolean exclude_or_only,
            List<String> patterns,
            List<T> list,
            List<T> removedItems) {

        // Each pattern is a full-string regular expression matched against toString(). With
        // exclude_or_only true, an item that matches any pattern moves to removedItems; with
        // false, each pattern in turn removes the items that do not match it, so only items
        // matching every pattern stay in list.
        for (String pattern : patterns) {
            // Removing through the iterator lets items be dropped during the pass without a
            // ConcurrentModificationException.
            Iterator<T> it = list.listIterator();
            while (it.hasNext()) {
                T obj = it.next();
                if (obj.toString().matches(pattern) == exclude_or_only) {
                    removedItems.add(obj);
                    it.remove();
                }
            }

        }
    }

    public static <T> void addToList(List<T> list, List<T> addItems) {
        // Items already present, repeats within addItems included, are skipped, so list keeps
        // first-seen order with no new duplicates; a null addItems adds nothing.
        if (addItems != null) {
            for (T item : addItems) {
                if (!list.contains(item)) {
                    list.add(item);
                }
            }
        }
    }

    public static String banner(String str) {

        String line = "*********************************************************************\n";

        String s = line + "\n";

        // Runs the system banner command in the current directory; if it fails, the text goes on
        // one indented line instead, and the asterisk rule frames the result above and below
        // either way.
        ReturnValue rv = ExternalCmd.eval("banner " + str, new File("."));

        if (rv.isOk()) {
            s += rv.getStdout();
        } else {
            s += "                    " + str + "\n";
        }

        return s + line;
    }

    private static String timeNumber(int val, int minLen) {
        String s = Integer.toString(val);
        // Left-pads with zeros up to minLen: 5 with minLen 2 gives "05".
        while (s.length() < minLen) {
            s = "0" + s;
        }
        return s;
    }

    public static String durationToString(long totalSeconds) {

        long timeLeft = totalSeconds;

        // Splits the total into seconds, minutes, hours and days, so 90061 seconds gives "1d 1h
        // 01m 01s"; units above seconds appear only when they are nonzero, and seconds and minutes
        // are zero-padded to two digits.
        int seconds = (int) (timeLeft % 60);
        timeLeft = timeLeft / 60;
        int minutes = (int) (timeLeft % 60);
        timeLeft = timeLeft / 60;
        int hours = (int) (timeLeft % 24);
        timeLeft = timeLeft / 24;
        int days = (int) timeLeft;

        String ret = timeNumber(seconds, 2) + "s";
        if (minutes > 0) {
            ret = timeNumber(minutes, 2) + "m " + ret;
        }
        if (hours > 0) {
            ret = timeNumber(hours, 1) + "h " + ret;
        }
        if (days > 0) {
            ret = timeNumber(days, 1) + "d " + ret;
        }

        return ret;
    }

    public static String getBasename(String path) {
        // Work with cleaned up path
        path = cleanupPath(path);
        // Find last slash
        int i1 = path.lastIndexOf("/");
        // Only a slash after the first character splits the path: "a/b/c" gives "c".
        if (i1 > 0) {
            // Return rest of string after last slash
            path = path.substring(i1 + 1);
        }
        return path;
    }

    public static String cleanupPath(String dir) {

        // Convert windows to generic path for separator
        dir = dir.replace("\\", "/");

        // Collapse doubled slashes
        dir = dir.replace("//", "/");

        int length = dir.length();

        // Each pass removes at most one trailing slash or space and cuts repeated leading ././
        // down to one ./, and the loop repeats until a pass leaves the length unchanged: "./././x/
        // /" ends as "./x", and a\b//c/ first becomes "a/b/c/ " and then "a/b/c".
        while (dir.length() > 0) {

            // Remove trailing "/" or " "
            final String[] trailings = {"/", " "};

            for (String sep : trailings) {
                if (dir.endsWith(sep)) {
                    dir = dir.substring(0, dir.length() - sep.length());
                    break;
                }
            }

            // Remove repeated leading ./ instances
            while (dir.startsWith("././")) {
                dir = dir.substring(2);
            }

            if (length == dir.length()) {
                // No change in the path, we are done with cleanup
                break;
            }
            length = dir.length();
        }

        // Safety check for the minimal path of ./.
        if ("./.".equals(dir)) {
            dir = ".";
        }

        return dir;
    }

    public static String networkPath(String hostname, String systemDomain, String path) {

        String npath = path;

        // On Windows the path is returned unchanged. Elsewhere it is made canonical, and an
        // existing path that is not already under /net/ is tried under /net/hostname, with
        // domain-qualified host names tried first for /u/, /v/ and /export paths when a domain is
        // given.
        if (Globals.windows == false) {
            npath = uniquePath(path);
            File f = new File(npath);
            final String net = "/net/";
            if (f.exists() && !path.startsWith(net)) {
                if (npath.startsWith("/u/")
                        || npath.startsWith("/v/")
                        || npath.startsWith("/export")) {

                    // With no domain, or with a hostname that already holds a dot, only
                    // /net/hostname followed by the path is tried, and the canonical path is kept
                    // when that candidate does not exist.
                    if ((systemDomain == null) || (hostname.contains("."))) {
                        String netPath = net + hostname + "/" + npath;
                        File nf = new File(netPath);
                        if (nf.exists()) {
                            npath = netPath;
                        }
                        return npath;
                    }

                    // Make the technically inappropriate but convenient assumption
                    // that domain dirs begin with a dot and there is always another name
                    // following before the next dot

                    // To do something similar to what automount would do we first try
                    // with the local domain hierarchy part. So use source:
                    // /u/shared/dst then fabricated: /net/hostname.domain.example/shared/dst

                    systemDomain = "." + systemDomain;
                    // Tries the host with ever shorter domain suffixes: domain a.b.c tries
                    // /net/hostname.a.b.c, then hostname.b.c, then hostname.c, then the bare
                    // hostname, and stops at the first that exists.
                    do {
                        String netPath = net + hostname + systemDomain + "/" + npath;
                        File nf = new File(netPath);
                        if (nf.exists()) {
                            npath = netPath;
                            break;
                        }

                        // Searching from index 1 skips the leading dot and finds the start of the
                        // next suffix; with one label left it returns -1, which ends the walk with
                        // the bare hostname.
                        int i = systemDomain.indexOf(".", 1);

                        if (i <= 0) {
                            // convert to the simple path that could be automounted locally
                            netPath = net + hostname + "/" + npath;
                            nf = new File(netPath);
                            if (nf.exists()) {
                                npath = netPath;
                            }
                            break;
                        }

                        // Move progressively  up one level till we find it or don't
                        systemDomain = systemDomain.substring(i);

                    } while (systemDomain.contains("."));

                } else {

                    // Paths outside /u/, /v/ and /export are tried under /net/hostname only, with
                    // no domain walk.
                    String netPath = net + hostname + "/" + npath;
                    File nf = new File(netPath);
                    if (nf.exists()) {
                        npath = netPath;
                    }
                }
            }
        }

        return npath;
    }

    public static String getBackupDir(String dir) {
        // The cleaned path loses any trailing slash first, so "/a/b/" gives "/a/b-backup".
        return MiscUtils.cleanupPath(dir) + "-backup";
    }

    public static boolean sameList(List<?> list1, List<?> list2) {
        // Two lists count as the same when their sizes match and each element of one is contained
        // in the other, in any order; with duplicates only membership counts, so [a, a, b] and [a,
        // b, b] compare equal. Two nulls are equal, and a null first list with a non-null second
        // is not.
        boolean result = false;
        if (list1 == null) {
            result = (list2 == null);
        } else if (list1.size() == list2.size()) {
            result = true;
            for (Object o : list1) {
                if (!list2.contains(o)) {
                    result = false;
                    break;
                }
            }
            for (Object o : list2) {
                if (!list1.contains(o)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public static String pathGlue(String dir, String subdir) {
        // Joins with a slash and normalizes, so the doubled slash at the joint collapses:
        // pathGlue(".", "/a") gives "./a".
        return cleanupPath(dir + "/" + subdir);
    }

    public static void sleep(long secs) {
        try {
            // secs is in seconds; an interrupt is logged and ends the sleep early without
            // rethrowing.
            java.lang.Thread.sleep(1000 * secs);
        } catch (InterruptedException e) {
            Globals.detail(e, "Exception from Thread.sleep()");
        }
    }

    public static void mustExist(String path) {
        File f = new File(path);
        // Only warns: nothing is created and no exception is thrown.
        if (!f.exists()) {
            Globals.warning("This file does not exist and should: " + path);
        }
    }

    public static List<File> getFileList(File dir, String start, String end) {
        final String s = start;
        final String e = end;
        // Keeps only regular files whose names start with start and end with end; a null start or
        // end skips that test.
        File[] files = dir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                if (!pathname.isFile()) {
                    return false;
                }
                String name = pathname.getName();
                if ((s != null) && !name.startsWith(s)) {
                    return false;
                }
                if ((e != null) && !name.endsWith(e)) {
                    return false;
                }
                return true;
            }
        });
        List<File> list = new ArrayList<File>();
        // A directory that is missing or cannot be read gives an empty list.
        if (files != null) {
            for (File f : files) {
                list.add(f);
            }
        }
        return list;
    }

    // Write message to f if f does not exist
    public static void mustHaveFile(File f, String message)
            throws IOException, InterruptedException {
        // An existing file is left untouched; otherwise a one-line note with the cleaned path and
        // message is written, and write failures are only logged.
        if (!f.exists()) {

            BufferedWriter logWriter = null;

            try {
                logWriter = new BufferedWriter(new FileWriter(f));
                logWriter.write("The log file "
                        + MiscUtils.cleanupPath(f.getPath())
                        + " was missing: " + message + "\n");
                logWriter.flush();
            } catch (IOException e) {

                Globals.detail(e, "Cannot write to log file");

            } finally {

                if (logWriter != null) {
                    try {
                        logWriter.close();
                    } catch (IOException e) {
                        Globals.detail(e, "IOException closing log file");
                    }
                }
            }
        }
    }

    public static String tod() {
        long millis = System.currentTimeMillis();
        Date date = new Date(millis);
        // Builds a new SimpleDateFormat on each call and formats the current time in the default
        // locale and time zone, with weekday, month name, day, year and a 12-hour clock with
        // AM/PM.
        SimpleDateFormat formatter =
                new SimpleDateFormat("EEEE MMMM d, yyyy hh:mm:ss aa");
        return formatter.format(date);
    }

    public static String secondsTod() {
        long millis = System.currentTimeMillis();
        Date date = new Date(millis);
        // The hh field is a 12-hour clock with no AM/PM marker, so 1 AM and 1 PM both show as 01.
        SimpleDateFormat formatter =
                new SimpleDateFormat("hh:mm:ss");
        return formatter.format(date);
    }

    public static List<String> splitValues(String listValue) {
        List<String> list = null;
        // Null gives null and an empty string gives an empty list; otherwise a comma and any
        // whitespace after it separate values, so "a, b,c" gives [a, b, c].
        if (listValue != null) {
            list = new ArrayList<String>();
            if (!"".equals(listValue)) {
                String[] ids = listValue.split(",\\s*");
                for (String id : ids) {
                    list.add(id);
                }
            }
        }
        return list;
    }

    private static boolean pathExists(String path) {
        File f = new File(path);
        return f.exists();
    }

    public static String checkMakeDir(String path, String makeSubDir) {
        String msg = null;
        String makeDir = MiscUtils.pathGlue(path, makeSubDir);
        String configFile = MiscUtils.pathGlue(makeDir, "jprt.config");
        String propsFile = MiscUtils.pathGlue(makeDir, "jprt.properties");

        // Checks in order and reports only the first missing item: the path, the make
        // subdirectory, then jprt.config and jprt.properties inside it; null means all four exist.
        if (!pathExists(path)) {
            msg = "Path does not exist: " + path;
        } else if (!pathExists(makeDir)) {
            msg = "Make directory does not exist: " + makeDir;
        } else if (!pathExists(configFile)) {
            msg = "JPRT config file does not exist: " + configFile;
        } else if (!pathExists(propsFile)) {
            msg = "JPRT properties file does not exist: " + propsFile;
        }

        return msg;
    }

    public static File makeListFile(String filename, List<String> dirList) {

        File fileOut = new File(filename);
        BufferedWriter bufOut = null;

        try {

            // Scrap any previous file
            fileOut.delete();

            bufOut = new BufferedWriter(new FileWriter(fileOut));

            // Each entry is cleaned and anchored under ".", so "/a/b/" is written as "./a/b"; a
            // null or empty list writes the single line ".".
            if ((dirList != null) && (dirList.size() > 0)) {
                for (String dir : dirList) {
                    // Remove leading /.
                    String relPath = MiscUtils.pathGlue(".", MiscUtils.cleanupPath(dir));
                    // Write out newline separated items
                    bufOut.write(MiscUtils.cleanupPath(relPath));
                    bufOut.newLine();
                }
            } else {
                // Default to the current directory
                bufOut.write(".");
                bufOut.newLine();
            }

            bufOut.flush();

        } catch (IOException e) {
            Globals.warning(e, "Cannot create file with directory names");
        } finally {
            if (bufOut != null) {
                try {
                    bufOut.close();
                } catch (IOException e) {
                    Globals.detail(e, "IOException closing directory file");
                }
            }
        }

        // The File is returned even when writing failed, so it may be missing or incomplete.
        return fileOut;
    }

    public static File makeExcludeListFile(String filename, File root, List<String> dirList) {
        File f = null;
        List<String> exclList = new ArrayList<String>();

        // A null or empty list stands for the current directory only; a new list is used, so the
        // caller's list is left as it was.
        if ((dirList == null) || (dirList.isEmpty())) {
            dirList = new ArrayList<String>();
            dirList.add(".");
        }

        for (String dir : dirList) {

            // Remove leading /.
            String relPath = MiscUtils.pathGlue(".", MiscUtils.cleanupPath(dir));

            // Find SCCS, RCS, and other SCM junk as well 
            // as binary objects that we really don't need.
            StringBuilder sb = new StringBuilder();

            sb.append("find ");
            sb.append(cleanupPath(relPath));

            sb.append("    -type d -name SCCS ");
            sb.append(" -o -type d -name RCS ");
            sb.append(" -o -type d -name deleted_files ");
            sb.append(" -o -type d -name Codemgr_wsdata ");
            sb.append(" -o -type d -name .svn ");
            sb.append(" -o -type d -name .hg ");

            sb.append(" -o -type f -name .java* ");
            sb.append(" -o -type f -name core ");
            sb.append(" -o -type f -name errs ");
            sb.append(" -o -type f -name *.o ");
            sb.append(" -o -type f -name *.obj ");
            sb.append(" -o -type f -name a.out ");

            // find runs in root and lists, under each path, directories of common version-control
            // metadata and files such as object files and core dumps; a failed command adds
            // nothing for that path.
            ReturnValue rv = ExternalCmd.eval(sb.toString(), root);

            if (rv.isOk() && (rv.getStdout() != null)) {
                // find prints one path per line; the newlines become spaces so that toList can
                // split on whitespace, and each path is trimmed and cleaned before it is added.
                List<String> found = MiscUtils.toList(rv.getStdout().replace("\n", " "));
                if ((found != null) && (found.size() > 0)) {
                    for (String x : found) {
                        exclList.add(MiscUtils.cleanupPath(x.trim()));
                    }
                }
            }
        }

        // With no matches the result is null rather than an empty file, so callers must check for
        // null.
        if (exclList.size() > 0) {
            f = makeListFile(filename, exclList);
        }

        return f;
    }
}

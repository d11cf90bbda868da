/*
 * Pulls change request ids out of an option list and out of the start of each comment line, and
 * queues script updates for them. The ids are seven-digit strings or nobugid. A separate
 * non-daemon thread later runs the queued updates in order. registerUpdate and processUpdates
 * synchronize on the same instance, so no update is queued while the queue is being run.
 */
package JPRT.shared.external;

import JPRT.shared.Globals;
import JPRT.shared.MiscUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChangeRequests {

	private final static int CR_LENGTH = 7;

	private List<ChangeRequestUpdate> updates = null;

	public ChangeRequests() {
		updates = new ArrayList<ChangeRequestUpdate>();
	}

	/**
	 * Accepts exactly seven characters that are either NoBugID in any case or all digits. For
	 * example, "1234567" and "nobugid" pass, while "123456a" and "12345678" fail.
	 */
	private static boolean looksLikeCr(String s) {
		boolean isCR = true;
		if (s.length() != CR_LENGTH) {
			isCR = false;
		} else if (!s.equalsIgnoreCase("NoBugID")) {
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				if (!Character.isDigit(ch)) {
					isCR = false;
					break;
				}
			}
		}
		return isCR;
	}

	/**
	 * Drops non-CRs and duplicates, so the list keeps each id once, in the order it was first
	 * seen.
	 */
	private static void addCr(List<String> list, String s) {
		if (looksLikeCr(s)) {
			if (!list.contains(s)) {
				list.add(s);
			}
		}
	}

	/**
	 * After trimming, any text starting with sync counts as nobugid. Otherwise the first seven
	 * characters must look like a CR and be followed by the end, a space or a colon. For example,
	 * "1234567: crash" adds 1234567, but "12345678" adds nothing.
	 */
	private static void tryAddingCr(List<String> list, String str) {
		// Strip excess from str.
		str = str.trim();
		if (str.startsWith("sync")) {
			addCr(list, "nobugid");
		} else if (str.length() >= CR_LENGTH) {
			// String is at least as long as a CR
			// Take first CR_LENGTH bytes to form CR
			char[] buf = new char[CR_LENGTH];
			for (int i = 0; i < CR_LENGTH; i++) {
				buf[i] = str.charAt(i);
			}
			String cr = new String(buf);
			if (looksLikeCr(cr)) {
				// Is the CR followed by a space or a colon?
				if (str.length() > CR_LENGTH) {
					char c = str.charAt(CR_LENGTH);
					if (c == ' ' || c == ':') {
						addCr(list, cr);
					}
				} else {
					addCr(list, cr);
				}
			}
		}
	}

	/**
	 * Only the first seven characters after an optional prefix are checked on each line, so the
	 * rest of a line never matters. The loop stops when fewer than CR_LENGTH characters remain or
	 * no eol marker is left.
	 */
	public static List<String> getList(List<String> crOption, String comment) {
		List<String> list = new ArrayList<String>();

		// First add CRS from list.
		if (crOption != null) {
			for (String cr : crOption) {
				tryAddingCr(list, cr);
			}
		}

		// From now on, make all comment data into lowercase
		// We are just trying to extract the CR from
		// the start of the lines,so case does not matter.
		if (comment != null) {

			String eol = Globals.getEolString().trim().toLowerCase(Locale.ENGLISH);
			String pcomment = comment.trim().toLowerCase(Locale.ENGLISH);

			while (pcomment.length() >= CR_LENGTH) {

				int nextLinePos = pcomment.indexOf(eol);
				if (nextLinePos >= 0) {
					nextLinePos += eol.length();
				}

				// Each colon form must come before its space form. Otherwise "fixed: 1234567"
				// would match "fixed " and leave ": 1234567", which fails the CR check.
				final String[] words = {
					"partial: ",
					"partial ",
					"fixed: ",
					"fixed ",
					"sync: ",
					"sync ",
				};

				boolean found = false;
				for (String word : words) {
					if (pcomment.startsWith(word)) {
						found = true;
						tryAddingCr(list, pcomment.substring(word.length()));
						break;
					}
				}
				if (!found) {
					tryAddingCr(list, pcomment);
				}

				if (nextLinePos < 0) {
					break;
				}

				// Trimming skips blank lines and leading indentation, so the next line's CR is
				// again at position 0.
				pcomment = pcomment.substring(nextLinePos).trim();
			}
		}
		return list;
	}

	/**
	 * A crList that is just nobugid, in any case, queues nothing.
	 */
	public synchronized void registerUpdate(String crList, String url, String logFile) {
		List<String> crs = MiscUtils.toList(crList);
		if (crs != null && crs.size() >= 1) {
			if (!crList.equalsIgnoreCase("nobugid")) {
				ChangeRequestUpdate cup = new ChangeRequestUpdate(crs, url, logFile);
				updates.add(cup);
			}
		}
	}

	public void startUpdates() {
		ChangeRequestsRunnable runnable = new ChangeRequestsRunnable(this);
		Thread t = new Thread(runnable, "ChangeRequestsRunnable");
		// Non-daemon, so the JVM keeps running until the queued updates finish.
		t.setDaemon(false);
		t.start();
	}

	/**
	 * Runs the updates in order and stops at the first nonzero result. In that case the admin is
	 * emailed and the whole queue is kept, so a later call reruns every update, including any that
	 * already succeeded.
	 */
	public synchronized void processUpdates() {
		boolean processed = true;
		for (ChangeRequestUpdate c : updates) {
			if (c.update() != 0) {
				processed = false;
				break;
			}
		}
		if (processed) {
			// Everything went ok, remove queue of updates.
			updates.clear();
		} else {
			Globals.emailToAdmin("Driver problems with bugtraq",
					"Cannot update comment fields of Change Requests.\n" +
					"Bug could be broken?\n" +
					"Bugtraq down?\n" +
					"Missing bug.properties file in jprtadm home directory?");
		}
	}

}

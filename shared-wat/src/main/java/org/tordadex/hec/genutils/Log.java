package org.tordadex.hec.genutils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

//==============================================================================
// Log - the plug-in's log file, kept in the Java temporary directory
//   (java.io.tmpdir). Each line carries its time, its tag and the prefixes
//   pushed with pushIndent; lines below the level set are dropped.
//==============================================================================

public class Log {

	/**
	 * INFO is the starting level, so trace (FINER) and rwint (FINEST) lines are dropped until
	 * setLevel lowers it.
	 */
	private static Level level = Level.INFO;
	/**
	 * Stays null until setFile succeeds. While it is null, write drops every message.
	 */
	private static PrintWriter writer = null;
	private static final List<String> indents = new ArrayList<String>();

	public static synchronized void setLevel(Level newLevel) {
		level = newLevel;
	}

	// setFile - append to the named file in java.io.tmpdir from now on
	public static synchronized void setFile(String fileName) {
		// The old file is closed first. If the new one then fails to open, logging stops instead
		// of going on into the old file.
		if (writer != null) {
			writer.close();
		}
		try {
			String tmpDir = System.getProperty("java.io.tmpdir");
			// Append mode keeps the lines of earlier runs. Autoflush writes each println out at
			// once.
			writer = new PrintWriter(new FileWriter(Paths.get(tmpDir, fileName).toFile(), true), true);
		}
		catch (IOException e) {
			writer = null;
			System.err.println("Cannot open the log file " + fileName + ": " + e.getMessage());
		}
	}

	public static void severe(String msg) { write(Level.SEVERE, "SEVERE", msg); }
	/**
	 * Uses the same level as severe, so only the tag tells the two apart.
	 */
	public static void error(String msg)  { write(Level.SEVERE, "ERROR", msg);  }
	public static void info(String msg)   { write(Level.INFO, "INFO", msg);     }
	public static void trace(String msg)  { write(Level.FINER, "TRACE", msg);   }
	// rwint - the message traffic with TordaDex
	public static void rwint(String msg)  { write(Level.FINEST, "RWINT", msg);  }

	public static synchronized void pushIndent(String prefix) {
		indents.add(prefix);
	}

	/**
	 * An extra pop on an empty stack is ignored.
	 */
	public static synchronized void popIndent() {
		if (!indents.isEmpty()) {
			indents.remove(indents.size() - 1);
		}
	}

	private static synchronized void write(Level msgLevel, String tag, String msg) {
		// A message is kept when its level is at least the set level, e.g. with INFO (800) set,
		// trace at FINER (400) is dropped.
		if (writer == null || msgLevel.intValue() < level.intValue()) {
			return;
		}
		// Prefixes are joined with no separator, so each pushed prefix carries its own spacing:
		// two pushes of "  " give four spaces.
		writer.println(LocalDateTime.now() + " " + tag + " " + String.join("", indents) + msg);
	}
}

package org.tordadex.hec.genutils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

//==============================================================================
// RwProcess - class definitions for starting, stopping, and communicating with
//   a TordaDex process
//==============================================================================

public class RwProcess {
	// Instance variables
	private List<String>  command;
	/**
	 * Set when the process starts. Cleared by the Waiter when the process exits, or by p_start
	 * when no connection is made. stop() acts only while this is non-null.
	 */
	private volatile Process process = null;
	private Waiter        waiter;
	private Socket        socket;
	private BufferedReader reader;
	private PrintWriter writer;
	/**
	 * Set true only after the socket and both streams exist. The Waiter keeps looping while it is
	 * true and clears it once the process exits.
	 */
	private volatile boolean isRunning = false;
	
	// Waiter class
	// Note that by using the nested Waiter class, we do not expose the waiter
	// interface to the caller
	private class Waiter implements Runnable {
		@Override
		public void run() {
			// Continue to wait till the process completes
			while (isRunning) {
				try {
					// Blocks the Waiter's own thread, not the caller, until TordaDex exits. An
					// interrupt lands in the catch below and the wait starts again.
					process.waitFor();
					Log.info("TordaDex: Process exited with " + process.exitValue());
					process = null;
					isRunning = false;
				} catch (InterruptedException e) {
					// Keep waiting while the process is still marked as running
				}
			}
		}
		
	} // end of class Waiter
	
	// Constructor - set up for an empty list of command elements
	public RwProcess() {
		command = new ArrayList<String>(16);		
	}
	
	// Start - start command, then wait until connected
	// We reuse the command ArrayList as a buffer - the caller is not allowed to access it,
	//   it is up to us to populate and clear it				   	
	// Failure to start is immediately fatal, and returns an informative
	//   message to the caller
	public void start() throws JException {
		// setAppDir, setLogFile and setHostPort must all be called before start. A port still at
		// its initial -1 is rejected.
		if (appDir == null) {
			throw new JException("Null application directory");
		} else if (logFile == null) {
			throw new JException("Null log file");
		} else if (hostPort == -1) {
			throw new JException("Invalid host port: " + hostPort);
		}
		
		Path execPath = null;
		String whichPath = null;
		try {
			whichPath = "Executable";
			// Paths.get here only checks that each path is well formed. The log file is passed on
			// below as the original string, not as the parsed Path.
			execPath = Paths.get(appDir, "tordadex.exe");
			whichPath = "Log file";
			Paths.get(logFile);		
		} catch (Exception e) {
			throw new JException(whichPath + " path: " + e.getMessage());
		}
		
		// Set up our command
		command.clear();
		command.add(execPath.toString());
		command.add("--cwms");
		command.add("--server");
		command.add(Integer.toString(hostPort));
		command.add("--diagfile");
		command.add(logFile);
		command.add("--status2stdout");
		StringBuilder cmdBuilder = new StringBuilder();
		for (String cmd : command) {
			cmdBuilder.append(cmd).append(" ");
		}
		Log.info("TordaDex: Command: " + cmdBuilder.toString());
		p_start();		
	}
	
	
	// p_start - private function for the heavy lifting
	private void p_start() throws JException {
		
		// Start the process
		try {
			// inheritIO routes the child's stdout and stderr to this JVM's console, so the
			// --status2stdout output shows up there.
			ProcessBuilder builder = new ProcessBuilder()
				.inheritIO()
				.command(command);
			process = builder.start();
			Log.info("TordaDex: Process started");
		} catch (Exception e) {
			String cmd = command.get(0);
			throw new JException("Error starting \"" + cmd + "\": " + e.getMessage());
		}
		
		// Loop, waiting for a connection. 
		// This loop goes until we make a connection or the maximum # of retries
		//   has been exceeded
		boolean connected  = false;
		int retryCnt = 0;
		int retryMax = 30;
		long begNano = System.nanoTime();
		long endNano = 0;
		long milliSec = 0;
		Exception exception = null;
		
		// Give it a chance to stir the pot
		try {
			// Waits 3 seconds before the first connection attempt. An interrupt only cuts the wait
			// short.
			TimeUnit.SECONDS.sleep(3);
		} catch (InterruptedException e) {

		}
		
		// At most 30 attempts, one second apart. Giving up takes roughly 3 + 30 seconds plus the
		// time spent in each connect attempt.
		while (!connected && retryCnt < retryMax) {
			try {
				socket = new Socket("127.0.0.1", hostPort);
				connected = true;
			} catch (Exception e) {
				exception = e;
				try {
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException ignore) {
					
				}
				retryCnt++;
			}
		}
		endNano = System.nanoTime();
		// The elapsed time includes the initial sleep, so connecting on the first try still
		// reports about 3000 milliseconds.
		milliSec = TimeUnit.NANOSECONDS.toMillis(endNano - begNano);

		if (connected) {
			Log.info("TordaDex: Connected (" + retryCnt + " retries, " + milliSec + " milliseconds)");
			String whichReader = null;
			try {
				whichReader = "input";
				// The XML documents both ways are UTF-8, whatever the platform's charset.
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				whichReader = "output";
				// Autoflush is on, so each println is sent immediately.
				writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			} catch (Exception e) {
				String msg = "Error creating " + whichReader + " reader: " + e.getMessage();
				throw new JException(msg);
			}	
			
			// Indicate that the process is running, and fire off the Waiter.
			isRunning = true;
			// The Waiter starts only once the streams exist, so isRunning never reports true
			// without them.
			waiter = new Waiter();
			Thread thread = new Thread(waiter);
			thread.start();			
			
		} else {
			// Kills the child so a failed connection does not leave TordaDex running.
			process.destroy();
			process = null;
			String msg = "Error connecting to TordaDex (" + retryCnt + " retries, " +
				milliSec + " milliseconds): " + exception.getMessage();
			throw new JException(msg);
		}				
	}	
	
	// Stop - stop the process if it is running	
	public void stop() {
		Process running = process;
		if (running != null) {
			running.destroy();
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			
		}
	}
	 
	private String appDir = null;
	public void setAppDir(String appDir) {
		this.appDir = appDir;
	}
	private String logFile = null;
	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}
	private int hostPort = -1;
	public void setHostPort(int hostPort) {
		this.hostPort = hostPort;
	}
	
	// sendMessage - send a request line to TordaDex
	public void sendMessage(String req) {
		// Needs a successful start first; writer stays null until then.
		writer.println(req);
		writer.flush();
	}
	
	// receiveMessage
	// The socket is read in blocking mode; readLine waits until a line is available
	// Responses should be a single line
	public String receiveMessage() throws JException {
		String resp = null;
		// readLine returns null only at the end of the stream, once TordaDex has closed it
	    try {
	    	if ((resp = reader.readLine()) == null) {
	    		throw new EOFException("TordaDex closed the connection");
	    	}
	    } catch (Exception e) {
	    	throw new JException("Error reading response: " + e.getMessage());
	    }
		return resp;
	}
	
	// isRunning - return true if the object believes TordaDex is running
	// The Waiter marks the process as inactive when it exits
	// This does not guarantee the process is still running, but it does mean everything is in
	//   place if we try to use it
	public boolean isRunning() {
		return isRunning;
	}
	
}

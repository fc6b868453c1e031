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

/**
 * Launches the TordaDex executable as a child process and talks to it over a local socket on the
 * configured port; setAppDir, setLogFile and setHostPort must all be called before start.
 */
public class RwProcess {

   /**
    * Background thread that waits for the child process to exit, then clears the process and the
    * running flag so isRunning reports the exit.
    */
   private class Waiter implements Runnable {
      @Override
      public void run() {
         // An interrupted waitFor is swallowed and the wait repeats, so only a real process exit
         // ends this loop.
         while (isRunning) {
            try {
               process.waitFor();
               Log.info("TordaDex: Process exited with " + process.exitValue());
               process = null;
               isRunning = false;
            }
            catch (InterruptedException ex) {
            }
         }
      }
   }

   private String appDir = null;
   private String logFile = null;
   private int hostPort = -1;
   private List<String> command;
   private volatile Process process = null;
   private Waiter waiter;
   private Socket socket;
   private BufferedReader reader;
   private PrintWriter writer;
   private volatile boolean isRunning = false;

   public RwProcess() {
      command = new ArrayList<String>(16);
   }

   // Start app; throw error if fails.
   public void start() throws JException {
      // ---- Initial error checking
      if (appDir == null) {
         throw new JException("Null application directory");
      }

      if (logFile == null) {
         throw new JException("Null log file");
      }

      // The constructor-time value of -1 marks an unset port, so start refuses to run until
      // setHostPort has been called.
      if (hostPort == -1) {
         throw new JException("Invalid host port: " + hostPort);
      }

      // ---- Write application command elements
      Path execPath = null;
      String whichPath = null;
      // whichPath is updated before each Paths.get call so the error message names the path that
      // failed.
      try {
         whichPath = "Executable";
         execPath = Paths.get(appDir, "tordadex.exe");
         whichPath = "Log file";
         // The result is discarded; this call only checks that the log file string parses as a
         // path.
         Paths.get(logFile);
      }
      catch (Exception ex) {
         throw new JException(whichPath + " path: " + ex.getMessage());
      }

      // The list is cleared first so that calling start again does not append a second copy of the
      // arguments.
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
         cmdBuilder
           .append(cmd)
           .append(" ");
      }

      Log.info("TordaDex: Command: " + cmdBuilder.toString());

      // ---- Start app and connect
      p_start();
   }

   // Start app and connect; throw error if fails.
   private void p_start() throws JException {
      // ---- Use ProcessBuilder to start the process
      try {
         // Each list element is passed as its own argument, so paths that contain spaces need no
         // quoting. The child's stdout and stderr go to this JVM's, so its status output never
         // fills a pipe.
         ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
         process = builder.start();
         Log.info("TordaDex: Process started");
      }
      catch (Exception ex) {
         String cmd = command.get(0);
         throw new JException("Error starting \"" + cmd + "\": " + ex.getMessage());
      }

      // ---- Enter loop to connect
      boolean connected = false;
      int retryCnt = 0, retryMax = 30;
      long begNano = System.nanoTime();
      long endNano = 0, milliSec = 0;
      Exception exception = null;

      // ... Wait a few seconds before trying to connect
      try { TimeUnit.SECONDS.sleep(3); } catch (InterruptedException ex) {}

      // With 30 one-second retries after the 3-second delay, a failed connection gives up after
      // about 33 seconds.
      while (!connected && retryCnt < retryMax) {
         try {
            socket = new Socket("127.0.0.1", hostPort);
            connected = true;
         }
         catch (Exception ex) {
            exception = ex;
            try { TimeUnit.SECONDS.sleep(1); } catch (InterruptedException exx) {}
            retryCnt++;
         }
      }

      // ---- Check if connected
      endNano = System.nanoTime();
      // The elapsed time is measured from before the initial delay, so it includes those 3
      // seconds.
      milliSec = TimeUnit.NANOSECONDS.toMillis(endNano - begNano);

      if (connected) {
         Log.info(
           "TordaDex: Connected (" + retryCnt + " retries, " +
           milliSec + " milliseconds)"
         );
      }
      else {
         // The child process is killed on a failed connection so it does not keep running with
         // nobody attached.
         process.destroy();
         process = null;
         throw new JException("Error connecting to TordaDex (" +
           retryCnt + " retries, " + milliSec + " milliseconds): " +
           exception.getMessage()
         );
      }

      // ---- Get reader and writer
      String whichReader = null;
      try {
         whichReader = "input";
         // The XML documents both ways are UTF-8, whatever the platform's charset.
         reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
         whichReader = "output";
         // The autoflush flag on the PrintWriter makes println flush immediately.
         writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
      }
      catch (Exception ex) {
         String msg = "Error creating " + whichReader + " reader: " + ex.getMessage();
         throw new JException(msg);
      }

      // ---- Start the waiter thread
      isRunning = true;
      waiter = new Waiter();
      Thread thread = new Thread(waiter);
      thread.start();
   }

   public void stop() {
      Process running = process;
      if (running != null) {
         running.destroy();
      }
      try {
         if (socket != null) {
            socket.close();
         }
      }
      catch (IOException ex) {
      }
   }

   public void setAppDir(String appDir) {
      this.appDir = appDir;
   }

   public void setLogFile(String logFile) {
      this.logFile = logFile;
   }

   public void setHostPort(int hostPort) {
      this.hostPort = hostPort;
   }

   /**
    * Must only be called after start has succeeded, because writer is null until then.
    */
   public void sendMessage(String req) {
      writer.println(req);
      writer.flush();
   }

   // Blocks until get a response
   public String receiveMessage() throws JException {
      String resp = null;
      try {
         // A null from readLine means end of stream: TordaDex has closed the connection.
         if ((resp = reader.readLine()) == null) {
            throw new EOFException("TordaDex closed the connection");
         }
      }
      catch (Exception ex) {
         throw new JException("Error reading response: " + ex.getMessage());
      }

      return resp;
   }

   public boolean isRunning() {
      return isRunning;
   }
}

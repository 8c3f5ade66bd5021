package th.co.melneren.standard.batch.handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import th.co.melneren.standard.log.CSTD0050CommonLogger;

/**
 * Runs a command line through the system shell (/bin/sh -c, or cmd.exe /c on Windows) and returns
 * its exit code. By default it waits for the command; new CSTD0082ScriptHandler(false) starts the
 * command and returns 0 at once, the command's output going to this program's own output.
 * A command that cannot be started gives 1.
 */
public class CSTD0082ScriptHandler {
	private boolean wait = true;

	public CSTD0082ScriptHandler() {
	}

	public CSTD0082ScriptHandler(boolean wait) {
		this.wait = wait;
	}

	/**
	 * Runs the command, echoing its output to System.out.
	 */
	public int executeShell(String command) {
		return run(command, true, null);
	}

	/**
	 * Runs the command, echoing its output to System.out and writing it to logFile (none when null).
	 */
	public int executeShell(String command, String logFile) {
		return run(command, true, logFile);
	}

	/**
	 * Runs the command without printing anything.
	 */
	public int silentExecuteShell(String command) {
		return run(command, false, null);
	}

	private int run(String command, boolean echo, String logFile) {
		boolean windows = System.getProperty("os.name").toLowerCase().startsWith("windows");
		ProcessBuilder pb = windows ? new ProcessBuilder(new String[] {"cmd.exe", "/c", command})
				: new ProcessBuilder(new String[] {"/bin/sh", "-c", command});
		pb.redirectErrorStream(true);
		PrintWriter log = null;
		try {
			if (!wait) {
				pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
				pb.start();
				return 0;
			}
			Process p = pb.start();
			p.getOutputStream().close();
			if (logFile != null) {
				log = new PrintWriter(new FileWriter(new File(logFile)), true);
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				if (echo) {
					System.out.println(line);
				}
				if (log != null) {
					log.println(line);
				}
			}
			br.close();
			return p.waitFor();
		} catch (Exception e) {
			CSTD0050CommonLogger.logStackTrace(e);
			return 1;
		} finally {
			if (log != null) {
				log.close();
			}
		}
	}
}

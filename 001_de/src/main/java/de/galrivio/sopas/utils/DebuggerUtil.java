package de.galrivio.sopas.utils;

import java.lang.management.ManagementFactory;

/**
 * The DebuggerUtil provides a method called {@link #waitForRemoteDebugger()} which 
 * waits some time for a remote debugger to attach to the running VM. 
 * <p>This waiting allows to debug applications without polluting the code with sleep
 * methods intended to prevent that processes finish too early before the remote
 * debugger has attached.
 * 
 *
 */
public class DebuggerUtil {

	
	/**
	 * 600000 ms.
	 */
	private final static long REMOTE_DEBUGGER_ATTACH_TIMEOUT = 10 * 60 * 1000; // 10 Min,
	
	
	/**
	 * Call this method at the beginning of code for VM processes, that need to be
	 * debugged.
	 * <p>The method checks for the VM arguments, if they are set up to allow a remote debugger to
	 * connect. In the case remote debugging is not enabled, no waiting will be performed.
	 * <p>Remote debugging will be enabled if the VM is started with the following argument:
	 * <code><pre>
	 * 		-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=8000
	 * </pre></code>
	 * <p>If remote debugging is enabled via the VM argument, the VM process will suspend for max
	 * {@link #REMOTE_DEBUGGER_ATTACH_TIMEOUT} ms. After that time elapsed,
	 * the method will return.
	 * <p><b>IMPORTANT:</b> To stop waiting earlier, set the local variable
	 * &lt;l_setThisVariableToTrueWithTheDebuggerToStopWaiting&gt; to <code>true</code>
	 * with the attached debugger, so the process will continue normally.
	 */
	public static void waitForRemoteDebugger() {

		System.out.println("Waiting for remote debugger");
		
		boolean l_debuggerVMArgumentPresent = false;
		
		// This is examined whether the remote debugger is enabled via the VM properties

		for (String argument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			
			// Only arguments with this exact prefix count as remote debugging enabled.
			if (argument.startsWith("-agentlib:jdwp=")) {
		
				System.out.println("VM debug arguments: " + argument);
				l_debuggerVMArgumentPresent = true;
				break;
			}
		}
		
		if (l_debuggerVMArgumentPresent) {

			System.out.println("Waiting in Thread: " + Thread.currentThread().getName());
			
			// No code sets this. Only a debugger changing it in this frame ends the wait before
			// the timeout.
			boolean l_setThisVariableToTrueWithTheDebuggerToStopWaiting = false;
			
			long startTime = System.currentTimeMillis();
			
			/*
			 * Wait for debugger and continue anyway when no debugger has attached within the timeout
			 */
			while ((System.currentTimeMillis() - startTime < REMOTE_DEBUGGER_ATTACH_TIMEOUT)
					&& !l_setThisVariableToTrueWithTheDebuggerToStopWaiting) {
				// Sleeps in one-second steps and prints a dot each time. An interrupt is
				// swallowed, clearing the thread's interrupt status, and waiting goes on.
				try {
					Thread.sleep(1000);
					System.out.print(".");
				} catch (InterruptedException e) {
					// Interrupted sleep --> ignore
				}
			}

			// "attached" is printed only if the variable was set, not merely because a debugger
			// connected.
			System.out.println(l_setThisVariableToTrueWithTheDebuggerToStopWaiting ? "attached" : "not attached");
			
		} else {
			
			System.out.println("VM argument for remote debugging missing.");
			System.out.println("Use: -agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=8000");
		}
	}
}

/*
 * Builds the client through DaggerClients, runs it with the command-line arguments and hands its
 * exit code to System.exit once the analytics client has shut down.
 */
package net.sollatro.oce;

import net.belvelor.api.monitor.segment.Segments;
import net.sollatro.oce.services.DaggerClients;

/**
 * Starts the command-line client and ends the JVM with its exit code (the validator's thread pool would
 * keep it running otherwise).
 */
public final class Main {

	private Main() {
	}

	public static void main(String[] args) {
		int exitCode = DaggerClients.create().bootstrapClient().run(args);
		// The analytics client sends in the background: let it deliver what the job queued.
		Segments.ANALYTICS.shutdown();
		System.exit(exitCode);
	}
}

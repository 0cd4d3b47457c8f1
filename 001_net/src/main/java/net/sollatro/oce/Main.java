package net.sollatro.oce;

import net.sollatro.oce.services.DaggerClients;

/**
 * Starts the command-line client and ends the JVM with its exit code (the validator's thread pool would
 * keep it running otherwise).
 */
public final class Main {

	private Main() {
	}

	public static void main(String[] args) {
		System.exit(DaggerClients.create().bootstrapClient().run(args));
	}
}

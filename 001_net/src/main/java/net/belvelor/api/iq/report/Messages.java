/*
 * Reads message strings from messages.conf, which is loaded once through the system class loader.
 * forKey narrows lookups to a named section when that section exists; otherwise it returns the
 * shared global instance.
 */
package net.belvelor.api.iq.report;

import com.google.common.base.Optional;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

public class Messages {
	private static Config CONFIG = ConfigFactory.load(ClassLoader.getSystemClassLoader(), "messages.conf");
	private final Config config;

	public static Messages GLOBAL_MESSAGES = new Messages();
	private Messages() {
		this.config = CONFIG;
	}
	private Messages(Config config) {
		this.config = Optional.fromNullable(config).or(CONFIG);
	}

    public String get(String key) {
        if (config.hasPath(key)) {
            return config.getString(key);
        }
        // A missing key gives an empty string rather than an exception.
        return "";
    }

    public static Messages forKey(String key) {
        if (CONFIG.hasPath(key)) {
            return new Messages(CONFIG.getConfig(key));
        }
        return GLOBAL_MESSAGES;
    }
}

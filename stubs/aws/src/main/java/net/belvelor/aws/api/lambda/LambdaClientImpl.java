package net.belvelor.aws.api.lambda;

import com.typesafe.config.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the maker's AWS wrapper (see stubs/aws/pom.xml): the Lambda client. The application only
 * configures it; no function is called.
 */
public final class LambdaClientImpl {
    private static final AtomicReference<Config> CONFIG = new AtomicReference<>();

    private LambdaClientImpl() {
    }

    public static void withConfig(Config config) {
        CONFIG.set(config);
    }
}

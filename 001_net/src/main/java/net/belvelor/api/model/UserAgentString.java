/*
 * Builds the client User-Agent value. A fixed command-line string is computed once, when the class
 * loads, from the JVM version, the platform template filled with the OS version, and the
 * build-time engine version. build returns that string when no caller agent is set. Otherwise it
 * places the caller's agent in front of the JVM and engine versions.
 */
package net.belvelor.api.model;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;

import net.belvelor.api.monitor.context.DynamicContext;
import net.belvelor.core.model.Platform;
import net.belvelor.utils.Libs;

public class UserAgentString {

    private final static String CLI_UA_TEMPLATE = "Java/%s (%s) p21-client/%s";
    private final static String JAVA_UA_TEMPLATE = "%s Java/%s p21-client/%s";
    private final static Platform PLATFORM = Platform.forMe();
    private final static String JVM_VERSION = System.getProperty("java.version");
    private final static String OS_VERSION;
    private final static String PLATFORM_PART;
    private final static String CLI_USER_AGENT;

    private String userAgent;
    private String engineVersion;

    static {
        OperatingSystemMXBean osBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        OS_VERSION = osBean.getVersion();
        PLATFORM_PART = String.format(PLATFORM.getTemplate(), OS_VERSION);
        CLI_USER_AGENT = String.format(CLI_UA_TEMPLATE, JVM_VERSION, PLATFORM_PART, Libs.getBuildTimeVersion(null).getEngine());
    }

    private UserAgentString() {
    }

    public UserAgentString withUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public UserAgentString withEngine(String engineVersion) {
        this.engineVersion = engineVersion;
        return this;
    }

    public static UserAgentString builder() {
        return new UserAgentString();
    }

    public String build() {
        if (DynamicContext.isEmpty(userAgent)) {
            return CLI_USER_AGENT;
        } else {
            // With agent "Tool/2" this yields "Tool/2 Java/<jvm> p21-client/<engine>", where the
            // engine comes from the version given to withEngine.
            return String.format(JAVA_UA_TEMPLATE, userAgent, JVM_VERSION, Libs.getBuildTimeVersion(engineVersion).getEngine());
        }
    }
}

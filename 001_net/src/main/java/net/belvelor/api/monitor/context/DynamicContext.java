package net.belvelor.api.monitor.context;

import com.google.common.base.Strings;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.belvelor.api.monitor.segment.ContextSegment;
import net.belvelor.core.model.ContextMessage;
import net.belvelor.core.utils.OSUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton used to hold the context information for each execution context. Examples of these properties are the userId
 * of the current execution, the user temporary anoymous identifier or the user client metadata used to send messages.
 *
 */
public final class DynamicContext {
    static {
        // This runs before the fields below are initialized, so initJoinPoints must not use
        // LOGGER. sendJoinPoint must stay declared without an initializer, or that initializer
        // would overwrite the value set here.
        initJoinPoints();
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(DynamicContext.class);
    public static final String EMPTY_VALUE = "empty";

    //values out of thread
    private static Long startTime = null;
    private static String applicationVersion;
    private static String anonymousId;
    private static String userId;
    private static String userEmail;
    private final Map<String, Map<String, String>> properties = new ConcurrentHashMap<>();

    public static void setStartTime() {
        startTime = new Date().getTime();
    }

    /**
     * Milliseconds since setStartTime; a start at 1000 and a current time of 4500 give 3500.
     * Returns null until setStartTime has been called.
     */
    public static Long getRunTime() {
        if (startTime != null) {
            return new Date().getTime() - startTime;
        }
        return null;
    }

    public static void setAnonymousId(String id) {
        anonymousId = id;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getAnonymousId() {
        return anonymousId;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setApplicationVersion(String version) {
        applicationVersion = version;
    }

    public static String getApplicationVersion() {
        // A version set through the setter takes precedence. Otherwise the system property is read
        // on every call, and the result is null if it is also absent.
        if (applicationVersion == null) {
            return System.getProperty("pinnacle.software.version");
        } else {
            return applicationVersion;
        }
    }

    /**
     * Private constructor to avoid other instances of this class.
     */
    private DynamicContext() {
    }

    /**
     * Holds the lazily created singleton.
     */
    private static class DynamicSettingsHolder {
        /**
         * Created on the first getInstance call; JVM class initialization yields a single instance
         * even when first calls are concurrent.
         */
        static final DynamicContext INSTANCE = new DynamicContext();
    }

    /**
     * Singleton getter.
     *
     * @return singleton instance.
     */
    public static DynamicContext getInstance() {
        return DynamicSettingsHolder.INSTANCE;
    }

    /**
     * Sets the userAgent.
     *
     * @param userAgent value to store as current userAgent.
     */
    public void setUserAgent(String userAgent) {
        updateContext(OSUtils.DEFAULT_ID, "userAgent", userAgent);
    }

    /**
     * Gets the userAgent.
     *
     * @return value with the current userAgent.
     */
    public String getUserAgent() {
        return getPropertyFromContext(OSUtils.DEFAULT_ID, "userAgent");
    }

    /**
     * Sets the engine version.
     *
     * @param engineVersion to store as current versionEngine used in engine mode.
     */
    public void setEngineVersion(String engineVersion) {
        updateContext(OSUtils.DEFAULT_ID, "engineVersion", engineVersion);
    }

    /**
     * Gets the engine version.
     *
     * @return value with the current engine version.
     */
    public String getEngineVersion() {
        return getPropertyFromContext(OSUtils.DEFAULT_ID, "engineVersion");
    }

    /**
     * Sets the user email to trace with event metadata.
     *
     * @param email of user under the operation.
     */
    public static void setEmail(String email) {
        userEmail = email;
    }

    /**
     * Gets the user email to trace with event metadata.
     *
     * @return the user email.
     */
    public static String getEmail() {
        return userEmail;
    }

    /**
     * Updates the property with propertyName to context identified by provided contextId.
     *
     * @param contextId    used to identify context to update
     * @param propertyName name of property from checked or updated context
     * @param newValue     property to store in context to update
     */
    private void updateContext(String contextId, String propertyName, String newValue) {
        // Inner maps are created per context on first write. ConcurrentHashMap rejects null
        // values, so a null newValue throws NullPointerException.
        Map<String, String> contextProperties = properties.get(contextId);
        if (contextProperties == null) {
            contextProperties = new ConcurrentHashMap<>();
            properties.put(contextId, contextProperties);
        }
        contextProperties.put(propertyName, newValue);
    }

    /**
     * Method used to get a property from a specified context.
     *
     * @param contextId    used to identify context to check
     * @param propertyName name of property in context to retrieve
     * @return property value for specified context (null if the property is not set),
     * EMPTY_VALUE in case there isn't any configured property for context.
     */
    private String getPropertyFromContext(String contextId, String propertyName) {
        // After only setUserAgent, getEngineVersion returns null; before any setter has run, it
        // returns EMPTY_VALUE.
        Map<String, String> contextProperties = properties.get(contextId);
        if (contextProperties != null) {
            return contextProperties.get(propertyName);
        }
        return EMPTY_VALUE;
    }

    public static boolean isEmpty(String val) {
        // The reference check catches the constant itself. The case-insensitive match also treats
        // "EMPTY" or "Empty" as empty, along with null and "".
        return val == EMPTY_VALUE || Strings.isNullOrEmpty(val) || EMPTY_VALUE.equalsIgnoreCase(val);
    }

    /**
     * Static method to send a new {@link ContextMessage} object through the {@link ContextSegment} advice.
     *
     * @param message to send.
     */
    public static void send(ContextMessage message) {
        // SendClosure reads the state by position: message first, join point second.
        ContextSegment.aspectOf().sendContextMessage(
                new SendClosure(new Object[]{message, Factory.makeJP(DynamicContext.sendJoinPoint, null, null, message)})
                        .linkClosureAndJoinPoint(65536), message);
    }

    private static JoinPoint.StaticPart sendJoinPoint;

    /**
     * Original body of {@link #send(ContextMessage)}, run by the {@link ContextSegment} advice.
     *
     * @param message to log.
     * @param point   represents the current join point.
     */
    final static void logMessage(ContextMessage message, JoinPoint point) {
        LOGGER.debug("Sending message: {}", message);
    }

    /**
     * Creates the static join point of {@link #send(ContextMessage)}.
     */
    private static void initJoinPoints() {
        Factory makeJP = new Factory("DynamicContext.java", DynamicContext.class);
        // These signature strings name send's declaring class, parameter type and parameter name,
        // so renaming or moving send requires updating them.
        sendJoinPoint = makeJP.makeSJP("method-execution",
                makeJP.makeMethodSig("9", "send", "net.belvelor.api.monitor.context.DynamicContext",
                        "net.belvelor.core.model.ContextMessage", "message", "", "void"), 122);
    }

}

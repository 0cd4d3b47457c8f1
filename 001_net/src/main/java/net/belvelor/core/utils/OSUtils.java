/*
 * Gathers host facts once, when the class loads. The OS name and version come from system
 * properties, and OSHI's hardware and operating-system views are kept in static fields, which stay
 * null if OSHI throws. A second static block then reads a persistent id from the user Preferences.
 * If that id is empty, it derives one from hardware serials, the processor id or the MAC address,
 * falls back to a random UUID, and stores the result. The block order matters: HARDWARE must be
 * assigned before the DEFAULT_ID block calls getUniqueId. The public query methods read these
 * cached values and guard against a null HARDWARE or OS.
 */
package net.belvelor.core.utils;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.UUID;
import java.util.prefs.Preferences;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OperatingSystem;

 /**
  * Utility class to get OS-specific information
  */
public final class OSUtils {
     /**
      * Declared before the static blocks because they log, and static initializers run in textual
      * order.
      */
     private static final Logger LOGGER = LoggerFactory.getLogger(OSUtils.class);
     private static final Config GLOBAL_CONFIG = ConfigFactory.load();

     private static final String OS_NAME;
     private static final String OS_VERSION;
     private static final HardwareAbstractionLayer HARDWARE;
     private static final OperatingSystem OS;
     static {
         final SystemInfo os = new SystemInfo();
         OS_NAME = System.getProperty("os.name");
         OS_VERSION = System.getProperty("os.version");

         HardwareAbstractionLayer tempHardware;
         OperatingSystem tempOS;
         // Catching Throwable also covers Errors, so a failure inside OSHI cannot abort
         // initialization of this class; the null fields then mark the data as missing for every
         // accessor.
         try {
             tempHardware = os.getHardware();
             tempOS = os.getOperatingSystem();
         } catch (Throwable e) {
             LOGGER.error("Failed to get OS info.", e);
             tempHardware =  null;
             tempOS = null;
         }

         // Temporaries are needed because a static final field may be assigned only once, which
         // assigning it in both the try and the catch would not allow.
         HARDWARE = tempHardware;
         OS = tempOS;

         if (OS != null) {
             LOGGER.debug("Determined OS: {} and Version: {}", OS_NAME, OS_VERSION);
         } else {
             LOGGER.debug("Failed to determine OS");
         }
     }

     public static final String DEFAULT_ID;
     static {
         // The id persists across runs in the user's preferences, so the hardware probe runs only
         // when no id, or an empty one, is stored.
         final Preferences prefs = Preferences.userRoot().node("net/belvelor/api/monitor/utils");
         String id = prefs.get("id", null);
         if (StringUtils.isEmpty(id)) {
             id = getUniqueId();
             prefs.put("id", id);
         }
         DEFAULT_ID = id;
     }

     /** tries to generate a unique id */
     private static String getUniqueId() {
         // The UUID is the last fallback. The chain prefers the computer serial, then the
         // baseboard serial, then the processor id, then the flattened MAC. For example, serial
         // "unknown", baseboard "0" and processor id "ABC" yield "ABC". All probes run eagerly as
         // arguments, so an exception from any of them falls to the catch and keeps the UUID.
         String id = UUID.randomUUID().toString();
         try {
             if (HARDWARE != null) {
                 id = defaultIf(
                         HARDWARE.getComputerSystem().getSerialNumber(),
                         defaultIf(
                                 HARDWARE.getComputerSystem().getBaseboard().getSerialNumber(),
                                 defaultIf(
                                         HARDWARE.getProcessor().getProcessorIdentifier().getProcessorID(),
                                         defaultIf(flatMacAddress(getMacAddress()), id)
                                 )
                         )
                 );
             }
         } catch (Exception e) {
             LOGGER.error("Failed to get unique id. Default to UUID", e);
         }

         return id;
     }


     /**
      * Default the value unless one already exists
      * @return default if value is not set, otherwise value
      */
     private static String defaultIf(final String value, final String defaultValue) {
         // Null, empty, exactly "0" and "unknown" in any letter case count as missing; "UNKNOWN"
         // yields the default but "00" is kept.
         if (StringUtils.isEmpty(value) || "0".equals(value) || "unknown".equalsIgnoreCase(value)) return defaultValue;
         return value;
     }

     private static String flatMacAddress(final String macAddress) {
         if (StringUtils.isEmpty(macAddress)) return "";

         // Removes the colons by splitting on ':' and joining with nothing, so "0a:1b:2c" becomes
         // "0a1b2c".
         return Joiner.on("").join(Splitter.on(':').split(macAddress).iterator());
     }

     private OSUtils() {}

     public static String getOSManufacturer() {
         return OS == null ? "" : OS.getManufacturer();
     }

     public static boolean isMicrosoft() {
         return SystemUtils.IS_OS_WINDOWS;
     }

     public static boolean isApple() {
         return SystemUtils.IS_OS_MAC;
     }

     /**
      * True for any OS that commons-lang detects as neither Windows nor macOS, Linux included.
      */
     public static boolean isProhibitedOS() {
         return !isApple() && !isMicrosoft();
     }

     public static boolean isSupportedOS()
     {
         // Case-insensitive substring test on os.name, so any name containing "Server" is
         // rejected; a null name yields true because contains on null returns false.
         return !Strings.CI.contains(OS_NAME, "server");
     }

     public static String getOSName() {
         return OS_NAME;
     }

     public static String getOSVersion() {
         return OS_VERSION;
     }

     public static boolean is64Bit()
     {
         // Either OSHI's report or the os.arch property is enough, so the property check still
         // answers when HARDWARE is null.
         return (HARDWARE != null && HARDWARE.getProcessor() != null && HARDWARE.getProcessor().getProcessorIdentifier().isCpu64bit()) ||
                             System.getProperty("os.arch").contains("64");
     }

     public static int getProcessorCount()
     {
         // Falls back to 1 when OSHI data is missing, so the result is never zero from that path.
         return HARDWARE != null && HARDWARE.getProcessor() != null ?
                    HARDWARE.getProcessor().getLogicalProcessorCount() :
                    1;
     }

     private static String getMacAddress() {
         try {
             final InetAddress address = InetAddress.getLocalHost();
             final NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
             final byte[] mac = networkInterface.getHardwareAddress();
             final StringBuilder sb = new StringBuilder();
             // Each byte becomes two lowercase hex digits joined by colons, e.g. bytes 0x0A and
             // 0xFF give "0a:ff"; a negative byte prints its low eight bits.
             for (int i = 0; i < mac.length; i++) {
                 if (i > 0) sb.append(':');
                 sb.append(String.format("%02x", mac[i]));
             }
             return sb.toString();
         } catch (final Exception e) {
             return null;
         }
     }
 }

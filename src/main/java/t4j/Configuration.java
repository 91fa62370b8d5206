/*
 * Resolves named settings as strings, booleans and numbers. A lookup checks Java system properties
 * first, then a table of built-in defaults, then a system property named by a ".fallback" entry.
 * Any "{name}" placeholder in the result is then expanded recursively. The static initializer
 * fills the defaults, detects a Dalvik runtime and merges the first t4j.properties it can load
 * over them. It runs before any getter can be used.
 */
package t4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.AccessControlException;
import java.util.Properties;

/**
 * Static access to T4J's configuration. A value is taken from the Java system
 * properties first, then from the built-in defaults, which may be overridden
 * by a t4j.properties file found in the working directory, under /WEB-INF/
 * or under /assets/ on the classpath.
 */
public class Configuration {
    private static Properties defaultProperty;
    /**
     * Computed once during init, before any properties file is merged, so only a system property
     * or the runtime check can set it.
     */
    private static boolean DALVIK;

    static {
        init();
    }

    static void init() {
        defaultProperty = new Properties();
        defaultProperty.setProperty("tblog4j.debug", "true");
        defaultProperty.setProperty("tblog4j.clientVersion", "");
        defaultProperty.setProperty("tblog4j.clientURL", "http://open.t.163.com");
        defaultProperty.setProperty("tblog4j.http.userAgent", "tblog4j http://open.t.163.com");
        defaultProperty.setProperty("tblog4j.http.useSSL", "false");
        defaultProperty.setProperty("tblog4j.http.proxyHost.fallback", "http.proxyHost");
        defaultProperty.setProperty("tblog4j.http.proxyPort.fallback", "http.proxyPort"); 
        defaultProperty.setProperty("tblog4j.http.connectionTimeout", "20000");
        defaultProperty.setProperty("tblog4j.http.readTimeout", "120000");
        defaultProperty.setProperty("tblog4j.http.retryCount", "3");
        defaultProperty.setProperty("tblog4j.http.retryIntervalSecs", "10");
        defaultProperty.setProperty("tblog4j.async.numThreads", "3");
        
        // Replaces the empty clientVersion placed a few lines above.
        defaultProperty.setProperty("tblog4j.clientVersion", Version.getVersion());
        try {
            // The class is present only on the Dalvik runtime, so a ClassNotFoundException marks a
            // standard JVM.
            Class.forName("dalvik.system.VMRuntime");
            defaultProperty.setProperty("tblog4j.dalvik", "true");
        } catch (ClassNotFoundException cnfe) {
            defaultProperty.setProperty("tblog4j.dalvik", "false");
        }
        DALVIK = getBoolean("tblog4j.dalvik");

        String t4jProps = "t4j.properties";
        // The && chain stops at the first source that loads, so at most one file is merged. Its
        // keys overwrite the built-in defaults. The if body is empty because only the loading side
        // effect matters.
        if (!loadProperties(defaultProperty, "." + File.separatorChar + t4jProps)
                && !loadProperties(defaultProperty,
                        Configuration.class.getResourceAsStream("/WEB-INF/" + t4jProps))
                && !loadProperties(defaultProperty,
                        Configuration.class.getResourceAsStream("/assets/" + t4jProps))) {
        }
    }

    /**
     * Returns false for a missing path, a directory or any exception, letting the caller move on
     * to the next source.
     */
    private static boolean loadProperties(Properties props, String path) {
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return loadProperties(props, new FileInputStream(file));
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * A null stream from getResourceAsStream makes Properties.load throw a NullPointerException,
     * which is caught and reported as false. The finally block closes any non-null stream, whether
     * or not loading succeeds.
     */
    private static boolean loadProperties(Properties props, InputStream is) {
        try {
            props.load(is);
            return true;
        } catch (Exception ignore) {
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception ignoreClose) {
                }
            }
        }
        return false;
    }

    public static boolean isDalvik() {
        return DALVIK;
    }
    
    public static String getScheme() {
        return "http://";
    }
    public static String getCilentVersion() {
        return getProperty("tblog4j.clientVersion");
    }
    public static String getCilentVersion(String clientVersion) {
        return getProperty("tblog4j.clientVersion", clientVersion);
    }

    public static String getProxyHost() {
        return getProperty("tblog4j.http.proxyHost");
    }

    public static String getProxyHost(String proxyHost) {
        return getProperty("tblog4j.http.proxyHost", proxyHost);
    }
    
    public static String getProxyUser() {
        return getProperty("tblog4j.http.proxyUser");
    }
    public static String getProxyUser(String user) {
        return getProperty("tblog4j.http.proxyUser", user);
    }
    
    public static String getClientURL() {
        return getProperty("tblog4j.clientURL");
    }
    public static String getClientURL(String clientURL) {
        return getProperty("tblog4j.clientURL", clientURL);
    }

    public static String getProxyPassword() {
        return getProperty("tblog4j.http.proxyPassword");
    }

    public static String getProxyPassword(String password) {
        return getProperty("tblog4j.http.proxyPassword", password);
    }

    public static int getProxyPort() {
        return getIntProperty("tblog4j.http.proxyPort");
    }

    public static int getProxyPort(int port) {
        return getIntProperty("tblog4j.http.proxyPort", port);
    }

    public static int getConnectionTimeout() {
        return getIntProperty("tblog4j.http.connectionTimeout");
    }

    public static int getConnectionTimeout(int connectionTimeout) {
        return getIntProperty("tblog4j.http.connectionTimeout", connectionTimeout);
    }

    public static int getReadTimeout() {
        return getIntProperty("tblog4j.http.readTimeout");
    }

    public static int getReadTimeout(int readTimeout) {
        return getIntProperty("tblog4j.http.readTimeout", readTimeout);
    }

    public static int getRetryCount() {
        return getIntProperty("tblog4j.http.retryCount");
    }

    public static int getRetryCount(int retryCount) {
        return getIntProperty("tblog4j.http.retryCount", retryCount);
    }

    public static int getRetryIntervalSecs() {
        return getIntProperty("tblog4j.http.retryIntervalSecs");
    }

    public static int getRetryIntervalSecs(int retryIntervalSecs) {
        return getIntProperty("tblog4j.http.retryIntervalSecs", retryIntervalSecs);
    }

    public static String getUser() {
        return getProperty("tblog4j.user");
    }

    public static String getUser(String userId) {
        return getProperty("tblog4j.user", userId);
    }

    public static String getPassword() {
        return getProperty("tblog4j.password");
    }

    public static String getPassword(String password) {
        return getProperty("tblog4j.password", password);
    }

    public static String getUserAgent() {
        return getProperty("tblog4j.http.userAgent");
    }

    public static String getUserAgent(String userAgent) {
        return getProperty("tblog4j.http.userAgent", userAgent);
    }
    public static String getOAuthConsumerKey() {
        return getProperty("tblog4j.oauth.consumerKey");
    }

    public static String getOAuthConsumerKey(String consumerKey) {
        return getProperty("tblog4j.oauth.consumerKey", consumerKey);
    }

    public static String getOAuthConsumerSecret() {
        return getProperty("tblog4j.oauth.consumerSecret");
    }

    public static String getOAuthConsumerSecret(String consumerSecret) {
        return getProperty("tblog4j.oauth.consumerSecret", consumerSecret);
    }
    /**
     * Boolean.valueOf yields true only for "true" in any case, so an unset or other value gives
     * false.
     */
    public static boolean getBoolean(String name) {
        String value = getProperty(name);
        return Boolean.valueOf(value);
    }

    /**
     * Returns -1 for an unset key as well, because Integer.parseInt(null) throws
     * NumberFormatException.
     */
    public static int getIntProperty(String name) {
        String value = getProperty(name);
        int result = -1;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
        }
        return result;
    }

    /**
     * The fallback is stringified so an unset key parses back to it. A value that is set but not
     * numeric still gives -1, not the fallback.
     */
    public static int getIntProperty(String name, int fallbackValue) {
        String value = getProperty(name, String.valueOf(fallbackValue));
        int result = -1;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
        }
        return result;
    }

    public static long getLongProperty(String name) {
        String value = getProperty(name);
        long result = -1;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException ignore) {
        }
        return result;
    }

    public static String getProperty(String name) {
        return getProperty(name, null);
    }

    /**
     * Given a non-null fallback, System.getProperty already returns it for an unset key, so the
     * defaults table and the ".fallback" step are reached only when the fallback is null. Example:
     * getProxyHost() finds no "tblog4j.http.proxyHost" anywhere, reads
     * "tblog4j.http.proxyHost.fallback" as "http.proxyHost", and returns
     * System.getProperty("http.proxyHost").
     */
    public static String getProperty(String name, String fallbackValue) {
        String value;
        try {
            value = System.getProperty(name, fallbackValue);
            if (null == value) {
                value = defaultProperty.getProperty(name);
            }
            if (null == value) {
                String fallback = defaultProperty.getProperty(name + ".fallback");
                if (null != fallback) {
                    value = System.getProperty(fallback);
                }
            }
        } catch (AccessControlException ace) {
            // When a security manager denies reading system properties, only the caller's fallback
            // is used, and the defaults are skipped.
            value = fallbackValue;
        }
        return replace(value);
    }

    // Expands "{name}" placeholders with the value of the named property.
    private static String replace(String value) {
        // Each pass expands only the first "{", and recursion repeats until a pass changes
        // nothing. Example: "x{a}y" with a set to "1" becomes "x1y", which holds no brace and is
        // returned.
        if (null == value) {
            return value;
        }
        String newValue = value;
        int openBrace = 0;
        openBrace = value.indexOf("{", openBrace);
        if (-1 != openBrace) {
            int closeBrace = value.indexOf("}", openBrace);
            // Empty braces "{}" fail this check, leave the value unchanged and end the recursion.
            if (closeBrace > openBrace + 1) {
                String name = value.substring(openBrace + 1, closeBrace);
                if (name.length() > 0) {
                    newValue = value.substring(0, openBrace) + getProperty(name)
                            + value.substring(closeBrace + 1);
                }
            }
        }
        if (newValue.equals(value)) {
            return value;
        } else {
            return replace(newValue);
        }
    }

    /**
     * Returns 3 from the defaults unless a system property or properties file overrides it, or -1
     * if the value is not numeric.
     */
    public static int getNumberOfAsyncThreads() {
        return getIntProperty("tblog4j.async.numThreads");
    }

    public static boolean getDebug() {
    		return getBoolean("tblog4j.debug");
    }

}

package xyz.fenveza.relaxation;

/**
 * Stands in for the class the Android Gradle plugin generates; the Maven build has no such step.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "xyz.fenveza.relaxation";
    /** The one backend base URL, a loopback setting that Api and apiRest share. */
    public static final String BASE_URL = "http://127.0.0.1:8089/";
}

package xyz.fenveza.relaxation.Utils;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing helpers (md5 keys of the localisation, sha1 of passwords), and the device details sent
 * nested under "device" in a DeviceRequest.
 */
public class DeviceData {

    @SerializedName("model")
    private String model = Build.MODEL;

    @SerializedName("manufacturer")
    private String manufacturer = Build.MANUFACTURER;

    public static String md5(String text) {
        return hash("MD5", text);
    }

    public static String sha1Hash(String text) {
        return hash("SHA-1", text);
    }

    /** The digest of the UTF-8 text as lower-case hex. */
    private static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Builds a machine fingerprint from the host name and the sorted hardware addresses of all network
 * interfaces, hashes it with the CryptoUtil digest, and returns it as hex. getHardwareKey splits
 * that hex id into dash-joined groups of eight.
 */
package com.dalralin.util.safe;

import com.dalralin.util.Util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Identifies this machine: the SHA-1 digest of its host name and MAC addresses. */
public class HardwareIdProvider {
    /** the hardware id in groups of eight digits, as entered for an activation */
    public static String getHardwareKey() throws IOException {
        String id = getHardwareId();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < id.length(); i += 8) {
            // Each step copies eight characters, so the id length must be a multiple of eight; a
            // 40-digit id gives five groups joined by four dashes.
            key.append(i == 0 ? "" : "-").append(id, i, i + 8);
        }
        return key.toString();
    }

    public static String getHardwareId() throws IOException {
        List<String> addresses = new ArrayList<>();
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = networkInterface.getHardwareAddress();
            // Interfaces with no hardware address, null or empty as a loopback usually has, add
            // nothing.
            if (mac != null && mac.length > 0) {
                addresses.add(Util.toHex(mac));
            }
        }
        // Sorting makes the text independent of the order in which interfaces are enumerated, so
        // the same machine gives the same id on each run.
        Collections.sort(addresses);
        StringBuilder machine = new StringBuilder(InetAddress.getLocalHost().getHostName());
        for (String address : addresses) {
            machine.append('/').append(address);
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(CryptoUtil.DIGEST_ALGORITHM);
            return Util.toHex(digest.digest(machine.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm surfaces as the IOException callers already handle.
            throw new IOException(e);
        }
    }
}

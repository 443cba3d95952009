/*
 * Reads the wlan0 hardware address as colon-separated uppercase hex.
 */
package main.opalyer.rbrs.utils;

import java.net.NetworkInterface;

public class DeviceUtils {

    // wlan0 的 MAC 地址，没有时返回 ""
    public static String getMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // No wlan0 interface, or one without a readable address, leads to "".
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // %02X pads each byte to two digits, e.g. bytes 0A and FF give 0A:FF; the colon
                // goes before every byte but the first.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

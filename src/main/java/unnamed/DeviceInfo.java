/*
 * Builds a device name from system properties. It tries microedition.platform first, cut at its
 * first slash or kept whole only when it equals "RIM Wireless Handheld". Otherwise it falls back
 * to device.model, then model, then a fixed text.
 */
package unnamed;

public final class DeviceInfo {

    /** Returns name of mobile device. */
    public static String getDeviceName() {

        String deviceName = "Unknown device name";
        String tempName;
        
        tempName = System.getProperty("microedition.platform");
        if (tempName != null) {
            int slashIndex;
            // A slash at index 0 does not count, so such a value is dropped unless it matches the
            // RIM name; "X/1.0" gives "X".
            if ((slashIndex = tempName.indexOf("/")) > 0) {
                tempName = tempName.substring(0, slashIndex);
            }
            else if (!tempName.equals("RIM Wireless Handheld")) {
                // microedition.platform value unrecognised - use device.model instead
                tempName = null;
            }
        }

        if (tempName == null) {
            tempName = System.getProperty("device.model");
        }
        if (tempName == null) {
            tempName = System.getProperty("model");
        }
        
        if (tempName != null) {
            deviceName = tempName;
        }
        return deviceName;
    }
    
}

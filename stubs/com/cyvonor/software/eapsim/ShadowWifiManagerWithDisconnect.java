/*
 * Stand-in for the device's Wi-Fi disconnect: Robolectric's ShadowWifiManager shadows no
 * disconnect(), so the real one asks a null binder and answers false. This shadow, registered in
 * src/test/resources/robolectric.properties, answers from the shadow's own state instead.
 */
package com.cyvonor.software.eapsim;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowWifiManagerWithDisconnect extends ShadowWifiManager {

    /**
     * A device can drop its current network only while Wi-Fi is on.
     * @return true while Wi-Fi is enabled
     */
    @Implementation
    protected boolean disconnect() {
        return isWifiEnabled();
    }
}

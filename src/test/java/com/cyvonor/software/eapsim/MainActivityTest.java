/*
 * Drives MainActivity under Robolectric against the test application's shadowed WifiManager,
 * checking which of the configure and uninstall buttons is visible, which toast appears and what
 * the manager's network list holds afterwards. Each test first seeds or breaks the Wi-Fi state,
 * then starts the activity, then clicks a button, since the buttons shown at start follow what is
 * stored at that moment. Helpers seed networks, check the button pair and turn constant index
 * lists into BitSets for field-by-field comparison.
 */
package com.cyvonor.software.eapsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.view.View;

import java.util.BitSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager =
            (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    /**
     * Seeded networks use the same SSID resource as the app, so the activity treats them as its
     * own network.
     */
    private final String ssid = context.getString(R.string.wifiConfigurationSSID);

    /** Stores a network of the app's SSID as Android would hold it, enabled. */
    private int storeNetwork(int priority, int... keyManagement) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.priority = priority;
        // Each index given sets one key-management bit; passing none leaves the BitSet empty.
        for (int bit : keyManagement) {
            config.allowedKeyManagement.set(bit);
        }
        int id = wifiManager.addNetwork(config);
        // Passing false for disableOthers leaves any other stored network enabled as it was.
        wifiManager.enableNetwork(id, false);
        return id;
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Exactly one button is visible at a time: true expects configure VISIBLE and uninstall
     * INVISIBLE, false the reverse, never GONE.
     */
    private static void assertShown(MainActivity activity, boolean configure) {
        assertEquals(configure ? View.VISIBLE : View.INVISIBLE,
                activity.findViewById(R.id.configure_button).getVisibility());
        assertEquals(configure ? View.INVISIBLE : View.VISIBLE,
                activity.findViewById(R.id.uninstall_button).getVisibility());
    }

    /**
     * For example, indices [1, 3] give the set {1, 3}, so equality with a WifiConfiguration BitSet
     * ignores order and duplicates in the list.
     */
    private static BitSet bits(List<Integer> indices) {
        BitSet set = new BitSet();
        indices.forEach(set::set);
        return set;
    }

    @Test
    public void startWithNothingStoredShowsConfigure() {
        assertShown(start(), true);
    }

    @Test
    public void startWithTheNetworkStoredShowsUninstallAndTurnsWifiOn() {
        storeNetwork(0);
        // Wi-Fi is switched off after storing, so the later assertion shows that starting the
        // activity turned it back on.
        wifiManager.setWifiEnabled(false);

        assertShown(start(), false);
        assertTrue(wifiManager.isWifiEnabled());
    }

    @Test
    public void configureStoresTheEapSimNetwork() {
        MainActivity activity = start();

        activity.findViewById(R.id.configure_button).performClick();

        assertEquals(context.getString(R.string.configuredToast), ShadowToast.getTextOfLatestToast());
        assertShown(activity, false);
        List<WifiConfiguration> stored = wifiManager.getConfiguredNetworks();
        assertEquals(1, stored.size());
        assertValues(stored.get(0));
    }

    @Test
    public void configureReplacesTheValuesOfTheStoredNetwork() {
        // Priority 7 and the PSK plus EAP bits differ from the app's values, so assertValues
        // proves they were overwritten while the network id stayed the same.
        int id = storeNetwork(7, WifiConfiguration.KeyMgmt.WPA_PSK, WifiConfiguration.KeyMgmt.WPA_EAP);
        MainActivity activity = start();

        activity.findViewById(R.id.configure_button).performClick();

        assertEquals(context.getString(R.string.configuredToast), ShadowToast.getTextOfLatestToast());
        List<WifiConfiguration> stored = wifiManager.getConfiguredNetworks();
        assertEquals(1, stored.size());
        assertEquals(id, stored.get(0).networkId);
        assertValues(stored.get(0));
    }

    @Test
    public void configureThatCannotAddTheNetworkKeepsTheButtons() {
        // The shadow makes addNetwork fail, so configuring must report the failure toast and leave
        // the configure button showing.
        shadowOf(wifiManager).setAddNetworkFailure();
        MainActivity activity = start();

        activity.findViewById(R.id.configure_button).performClick();

        assertEquals(context.getString(R.string.notConfiguredToast), ShadowToast.getTextOfLatestToast());
        assertShown(activity, true);
    }

    @Test
    public void uninstallRemovesTheStoredNetwork() {
        storeNetwork(0);
        MainActivity activity = start();

        activity.findViewById(R.id.uninstall_button).performClick();

        assertEquals(context.getString(R.string.uninstalledToast), ShadowToast.getTextOfLatestToast());
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        assertShown(activity, true);
    }

    /**
     * The timeout, in milliseconds, makes the test fail instead of hanging if the wait for Wi-Fi
     * never ends.
     */
    @Test(timeout = 30000)
    public void uninstallWhileWifiCannotComeOnStopsWaiting() {
        storeNetwork(0);
        wifiManager.setWifiEnabled(false);
        // With Wi-Fi not modifiable, setWifiEnabled cannot turn it on, so it stays off while
        // uninstall runs.
        shadowOf(wifiManager).setWifiModifiable(false);
        MainActivity activity = start();

        activity.findViewById(R.id.uninstall_button).performClick();

        assertEquals(context.getString(R.string.uninstalledToast), ShadowToast.getTextOfLatestToast());
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void uninstallWithNoStoredNetworkKeepsTheButtons() {
        int id = storeNetwork(0);
        MainActivity activity = start();
        // Removing the network after start leaves the uninstall button showing while nothing is
        // stored, so the click finds no network to remove.
        wifiManager.removeNetwork(id);

        activity.findViewById(R.id.uninstall_button).performClick();

        assertEquals(context.getString(R.string.notUninstalledToast), ShadowToast.getTextOfLatestToast());
        assertShown(activity, false);
    }

    private static void assertValues(WifiConfiguration config) {
        assertEquals(EapSimParameterConstants.WIFI_CONFIGURATION_PRIORITY.intValue(), config.priority);
        assertEquals(EapSimParameterConstants.WIFI_CONFIGURATION_HIDDEN_SSID, config.hiddenSSID);
        assertEquals(bits(EapSimParameterConstants.WIFI_CONFIGURATION_ALLOWED_KEY_MANAGEMENT),
                config.allowedKeyManagement);
        assertEquals(bits(EapSimParameterConstants.WIFI_CONFIGURATION_ALLOWED_GROUP_CIPHERS),
                config.allowedGroupCiphers);
        assertEquals(bits(EapSimParameterConstants.WIFI_CONFIGURATION_ALLOWED_PAIRWISE_CIPHERS),
                config.allowedPairwiseCiphers);
        assertEquals(bits(EapSimParameterConstants.WIFI_CONFIGURATION_ALLOWED_PROTOCOLS),
                config.allowedProtocols);
        // No authentication-algorithm bit may be set.
        assertTrue(config.allowedAuthAlgorithms.isEmpty());
        assertEquals(WifiEnterpriseConfig.Eap.SIM, config.enterpriseConfig.getEapMethod());
    }
}

package com.cyvonor.software.eapsim;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * MainActivity class: 
 * Implements the GUI for embedding buttons click actions.
 * The GUI is composed with 2 buttons: the configuring button and uninstalling 
 * button.
 * The first one is for configuring the eapSim SSID. The second one is for
 * removing this SSID from the preferred list.
 * 
 * The authentication parameters are defined in the file: 
 *      <b>EapSimParameterConstants.java</b>
 * 
 */
public class MainActivity extends Activity {

    /**
     * Wireless manager for configuring or uninstalling the eapSim
     */
    private WifiManager wifiManager;
    
    /**
     * Name of the WifiConfiguration field holding the EAP method.
     * It is looked up by reflection and set to "SIM" on the
     * WifiConfiguration being saved.
     */
    private static final String INT_EAP = "eap";
    
    /**
     * The field name, android.net.wifi.WifiConfiguration$EnterpriseField,
     * refers to the class containing Infos for connecting to 802.1X networks.
     */
    private static final String INT_ENTERPRISEFIELD_NAME = "android.net.wifi."
            + "WifiConfiguration$EnterpriseField";
    
    /**
     * Longest time, in seconds, to wait for the wifi to come on before the
     * configured networks are read; kept below the 5 s after which Android
     * reports a blocked UI thread as not responding.
     */
    private static final int WIFI_ENABLE_WAIT_SECONDS = 4;
    
    /**
     * The onCreate function is called when you are starting your app.
     * It first instantiate the WifiManager service then call the 
     * initializeButtonsVisibility function in order to show the good GUI 
     * button.
     * @param savedInstanceState allows you to restore the activity from a 
     * previous state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView and any findViewById call, as Activity requires.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Must be assigned before the button handlers run, since configure and uninstall both pass
        // this field on without a null check.
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        
        // Runs after setContentView because it looks up both buttons by id; before that call
        // findViewById returns null.
        initializeButtonsVisibility(wifiManager);
    }

    
    /**
     * This function is called when the configure button is clicked and display 
     * a Toast specifying if the installation was performed successfully.
     * @param view the clicked button
     */
    public void configure(View view) {
        
        Context context = getApplicationContext();
        int duration = Toast.LENGTH_SHORT;
        
        CharSequence text;
        // The buttons swap only on full success; on failure the visible buttons stay as they were,
        // so the user can retry.
        if (saveEapConfig(wifiManager)) {
            Log.d("saveEapConfig", "EapSim setting configured");
            Button configButton = findViewById(R.id.configure_button);
            Button uninstallButton = findViewById(R.id.uninstall_button);
            configButton.setVisibility(View.INVISIBLE);
            uninstallButton.setVisibility(View.VISIBLE);
            text = getString(R.string.configuredToast);        
        } else {
            Log.e("saveEapConfig", "Failed to configure EapSim setting");
            text = getString(R.string.notConfiguredToast);
        }
        
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }
    
    
    /**
     * This function is called when the uninstall button is clicked and display 
     * a Toast specifying if the uninstalling was performed successfully.
     * @param view the clicked button
     */
    public void uninstall(View view) {
        
        Context context = getApplicationContext();
        int duration = Toast.LENGTH_SHORT;
        
        CharSequence text;
        // Same pattern as configure: visibility changes only when disable, remove and save all
        // succeeded.
        if (uninstallEapConfig(wifiManager)) {
            Log.d("uninstall", "EapSim setting uninstalled");
            Button configButton = findViewById(R.id.configure_button);
            Button uninstallButton = findViewById(R.id.uninstall_button);
            configButton.setVisibility(View.VISIBLE);
            uninstallButton.setVisibility(View.INVISIBLE);
            text = getString(R.string.uninstalledToast);
        } else {
            Log.e("uninstall", "Failed to uninstall EapSim setting");
            text = getString(R.string.notUninstalledToast);
        }
        
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }
    
    
    /**
     * Function called by the onCreate whenever the activity is started and 
     * tries to find out out whether or not the eapSim SSID exists in the 
     * preferred list.
     * If the SSID is found, it shows the uninstalling button. Otherwise it 
     * shows the configuring button. 
     * @param paramWifiManager the wifi manager to query
     */ 
    private void initializeButtonsVisibility (WifiManager paramWifiManager) {
        
        // force the activation of the wifi service
        paramWifiManager.setWifiEnabled(true);
        waitForWifiEnabled(paramWifiManager);
        
        // Stays false when getConfiguredNetworks returns null or empty, which shows the configure
        // button.
        boolean containSSID = false;
        
        // list all configured (preferred) networks
        List<WifiConfiguration> wifiConfigList = paramWifiManager
                .getConfiguredNetworks();
        
        // check the list for an entry with the eapSim SSID
        if (wifiConfigList != null 
            && wifiConfigList.size() != 0) {
            for (WifiConfiguration wifiConfig: wifiConfigList) { 
                // SSID is compared as stored, so the resource string must match the stored form
                // exactly, including any surrounding quotes. An entry with a null SSID would throw
                // here.
                if (wifiConfig.SSID.equals(getString(R.string.wifiConfigurationSSID))) {
                    containSSID = true;
                    break;
                }
            }
        }
        
        if (containSSID) {
            // if the SSID exists, then make the uninstall button visible
            // and hide the configure button
            Button configButton = findViewById(R.id.configure_button);
            Button uninstallButton = findViewById(R.id.uninstall_button);
            configButton.setVisibility(View.INVISIBLE);
            uninstallButton.setVisibility(View.VISIBLE);
        } else {
            // if the SSID does not exists, then make the configure button visible
            // and hide the uninstall button
            Button configButton = findViewById(R.id.configure_button);
            Button uninstallButton = findViewById(R.id.uninstall_button);
            configButton.setVisibility(View.VISIBLE);
            uninstallButton.setVisibility(View.INVISIBLE);
        }
    }
    
    
    /**
     * Function called by the configure button. It creates/updates 
     * a wifiConfiguration and saves it in the machine.
     * @param paramWifiManager the wifi manager used to save the network
     * @return true if the network was saved and the reconnection succeeded
     */
    private boolean saveEapConfig(WifiManager paramWifiManager) {
        
        // Enabling is awaited, as getConfiguredNetworks may return null while the wifi is off, and
        // a new network would then be added beside the stored one.
        paramWifiManager.setWifiEnabled(true);
        waitForWifiEnabled(paramWifiManager);
        
        // search if the eapConfig exists; then use it
        WifiConfiguration wifiConf = null;
        boolean toAdd = false;
        List<WifiConfiguration> wifiConfigList = paramWifiManager
                .getConfiguredNetworks();
        if (wifiConfigList != null 
                && wifiConfigList.size() != 0) {
            // Reusing the stored entry keeps its networkId, so updateNetwork changes it instead of
            // adding a second network with the same SSID.
            for (WifiConfiguration wifiConfig: wifiConfigList) {
                if (wifiConfig.SSID.equals(
                        getString(R.string.wifiConfigurationSSID))) {
                    wifiConf = wifiConfig;
                    break;
                }
            }
        }
        // if the eapConfig does not exist; then create it
        if (wifiConf == null) {
            toAdd = true;
            wifiConf = new WifiConfiguration();
        }
        
        wifiConf.SSID = getString(R.string.wifiConfigurationSSID);
        wifiConf.priority = EapSimParameterConstants.WIFI_CONFIGURATION_PRIORITY;
        wifiConf.hiddenSSID = EapSimParameterConstants.WIFI_CONFIGURATION_HIDDEN_SSID;
        
        // Cleared and left empty, so no auth algorithm from a reused entry is carried over.
        wifiConf.allowedAuthAlgorithms.clear();
        
        wifiConf.allowedKeyManagement.clear();       
        for (Integer allowedKeyManagementValue : 
                EapSimParameterConstants.WIFI_CONFIGURATION_ALLOWED_KEY_MANAGEMENT) {
            wifiConf.allowedKeyManagement.set(allowedKeyManagementValue);
        }
        
        wifiConf.allowedGroupCiphers.clear();        
        for (Integer allowedGroupCiphersValue : 
                EapSimParameterConstants.WIFI_CONFIGURATION_ALLOWED_GROUP_CIPHERS) {
            wifiConf.allowedGroupCiphers.set(allowedGroupCiphersValue);
        }
        
        wifiConf.allowedPairwiseCiphers.clear();
        for (Integer allowedPairwiseCiphersValue : 
                EapSimParameterConstants.WIFI_CONFIGURATION_ALLOWED_PAIRWISE_CIPHERS) {
            wifiConf.allowedPairwiseCiphers.set(allowedPairwiseCiphersValue);
        }
       
        wifiConf.allowedProtocols.clear();        
        for (Integer allowedProtocolsValue : 
                EapSimParameterConstants.WIFI_CONFIGURATION_ALLOWED_PROTOCOLS) {
            wifiConf.allowedProtocols.set(allowedProtocolsValue);
        }
       
        // Marks the entry enabled; enableNetwork below still has to be called to start
        // association.
        wifiConf.status = WifiConfiguration.Status.ENABLED;
        
        /*
         * Set the EAP method to "SIM": through the reflective EnterpriseField
         * when the platform provides it, otherwise through the
         * WifiEnterpriseConfig on API 18 and later.
         */
        
        Class<?>[] allClasses = WifiConfiguration.class.getClasses();
        // Stays null on platforms whose WifiConfiguration has no nested EnterpriseField class;
        // that case takes the WifiEnterpriseConfig branch.
        Class<?> wcEnterpriseField = null;
        boolean enterpriseFieldError = false;
                
        for (Class<?> fClass: allClasses) {
            if (fClass.getName().equals(INT_ENTERPRISEFIELD_NAME)) {
                wcEnterpriseField = fClass;
                break;
            }
        }
        
        if (wcEnterpriseField == null) {
            enterpriseFieldError = true;
        }
        
        Field[] wcFields = WifiConfiguration.class.getFields();
        Field wcefEap = null;
        
        for (Field field: wcFields) {
            // Only public fields are searched, as getFields returns public members only. If none
            // is named "eap", wcefEap stays null and the invoke below throws NullPointerException,
            // which is not caught.
            if (field.getName().trim().equals(INT_EAP)) {
                wcefEap = field;
                break;
            }
        }
        
        Method wcefValue = null;
        
        
        if (!enterpriseFieldError) {
            
            Method[] methods = wcEnterpriseField.getMethods();
            
            for (Method method: methods) {
                // The first public method named setValue is taken, whatever its parameter list;
                // invoke then passes one String argument.
                if (method.getName().trim().equals("setValue")) {
                    wcefValue = method;
                    break;
                }
            }
        }
        
        
        if (!enterpriseFieldError) {
            try {
                // Reads the EnterpriseField held by this configuration's "eap" field and sets it
                // to "SIM". Failures are only logged, so the network is still saved without an EAP
                // method.
                wcefValue.invoke(wcefEap.get(wifiConf), "SIM");
            } catch (IllegalArgumentException e) {
                Log.e("saveEapConfig", "Exception raised : " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e("saveEapConfig", "Exception raised : " + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.e("saveEapConfig", "Exception raised : " + e.getMessage());
            }
        } else {
            // WifiEnterpriseConfig is available from API 18
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                wifiConf.enterpriseConfig = new WifiEnterpriseConfig();
                wifiConf.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.SIM);                       
            }
        }
        
        int res;
        if (toAdd) {
            // addNetwork returns the new network id, or -1 on failure; updateNetwork returns the
            // same id, or -1.
            res = paramWifiManager.addNetwork(wifiConf);
        } else {
            res = paramWifiManager.updateNetwork(wifiConf);
        }
        
        boolean isFile = false, commandExecuted = false, found = false;
        
        if (res != -1) {
            isFile = true;
            // Short-circuit: enableNetwork runs only after saveConfiguration succeeds. The second
            // argument disables all other networks.
            if (paramWifiManager.saveConfiguration()
                    && paramWifiManager.enableNetwork(res, true)) {
                final List<WifiConfiguration> netList = paramWifiManager
                        .getConfiguredNetworks();
                if (netList != null) {
                    for (WifiConfiguration net: netList) {
                        if (net.SSID != null) {
                            if (net.SSID.equals(getString(
                                    R.string.wifiConfigurationSSID))) {
                                found = true;
                                // Uses the networkId from the fresh list rather than res, in case
                                // the two differ. Each step runs only if the one before succeeded,
                                // so commandExecuted is true only when all three return true.
                                commandExecuted = paramWifiManager.disconnect()
                                        && paramWifiManager
                                                .enableNetwork(net.networkId, true)
                                        && paramWifiManager.reconnect();
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Succeeds only when the save went through, the SSID is found again after saving, and
        // disconnect, enable and reconnect all returned true.
        return ((isFile) && found && commandExecuted);
    }
    
    
    /**
     * Function called by the uninstall button. It removes the 
     * eapSim SSID from the saved file networks.
     * @param paramWifiManager the wifi manager used to remove the network
     * @return true if the network was disabled, removed and the configuration saved
     */
    private boolean uninstallEapConfig(final WifiManager paramWifiManager) {
        
        final boolean wasWifiEnabled = paramWifiManager.isWifiEnabled();
        // force the activation of the wifi service
        if (!wasWifiEnabled) {
            paramWifiManager.setWifiEnabled(true);
        }
        waitForWifiEnabled(paramWifiManager);
        
        final List<WifiConfiguration> list = paramWifiManager
                .getConfiguredNetworks();
        // The list is null when the wifi did not come on; only the first entry with a matching
        // SSID is removed.
        if (list == null) {
            return false;
        }
        for (WifiConfiguration wifiConfig : list) {
            if (wifiConfig.SSID.compareTo(getString(R.string.
                    wifiConfigurationSSID)) == 0) {
                final int networkId = wifiConfig.networkId;
                // Short-circuit order: the network is removed only after it was disabled, and
                // saved only after it was removed.
                return paramWifiManager.disableNetwork(networkId)
                        && paramWifiManager.removeNetwork(networkId)
                        && paramWifiManager.saveConfiguration();
            }
        }
        // Also reached when no stored network has the SSID, which the caller reports as a failed
        // uninstall. Wi-Fi is left enabled even if it was off before; wasWifiEnabled is only used
        // to decide whether to turn it on.
        return false;
    }
    
    
    /**
     * Waits until the wifi is enabled, polling once a second, for at most
     * WIFI_ENABLE_WAIT_SECONDS, so that a wifi which stays off (airplane mode)
     * does not block the UI thread for good.
     * @param paramWifiManager the wifi manager to poll
     */
    private void waitForWifiEnabled(final WifiManager paramWifiManager) {
        for (int waited = 0; waited < WIFI_ENABLE_WAIT_SECONDS
                && !paramWifiManager.isWifiEnabled(); waited++) { //Checks if Wifi is enabled
            
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } // Wait for one second to prevent heavy loops
        }
    }
    
    
}

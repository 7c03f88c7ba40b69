package com.cyvonor.software.eapsim;

import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;

import java.util.Arrays;
import java.util.List;

/**
 * Values copied into every WifiConfiguration saved by MainActivity.saveEapConfig. Each list holds
 * bit indices, not masks: every entry is passed to BitSet.set on the matching allowed* field after
 * that field is cleared, so the lists replace, never add to, what a stored network had. An empty
 * list leaves that BitSet empty; a duplicate entry just sets the same bit twice.
 */
public interface EapSimParameterConstants {


    
    /**
     * Set to true if the target SSID is not broadcasted.
     */
    static final boolean WIFI_CONFIGURATION_HIDDEN_SSID = false;
    
    /**
     * The priority of the network compared to other configured networks.
     * The higher the priority, more likely an association will be attempted
     * with this network compared to others.
     */
    static final Integer WIFI_CONFIGURATION_PRIORITY = 1;
    
    /**
     * set the allowed key management schema among: NONE, WPA_PSK, WPA_EAP, 
     * IEEE8021X, WPA2_PSK, OSEN, SAE, WAPI_PSK, or WAPI_CERT.
     * 
     * The constant presented in the list is represented by the index in the
     * android.net.wifi.WifiConfiguration.KeyMgmt array.
     * So for saving the psk schema you need to set 1;
     */
    static final List<Integer> WIFI_CONFIGURATION_ALLOWED_KEY_MANAGEMENT = Arrays.asList(
            KeyMgmt.IEEE8021X,
            KeyMgmt.WPA_EAP
    );
    
    /**
     * set the allowed group ciphers for WPA (TKIP or CCMP) or the others in 
     * case of Wep.
     * 
     * The constant presented in the list is represented by the index in the
     * android.net.wifi.WifiConfiguration.GroupCipher array.
     * So for saving the CCMP cipher you need to set 3;
     */
    static final List<Integer> WIFI_CONFIGURATION_ALLOWED_GROUP_CIPHERS = Arrays.asList(
            GroupCipher.CCMP,
            GroupCipher.TKIP,
            GroupCipher.WEP104,
            GroupCipher.WEP40
    );
    
    /**
     * set the allowed pairwise ciphers for WPA (TKIP or CCMP) or the others 
     * in case of Wep.
     * 
     * The constant presented in the list is represented by the index in the
     * android.net.wifi.WifiConfiguration.PairwiseCipher array.
     * So for saving the CCMP cipher you need to set 2;
     */
    static final List<Integer> WIFI_CONFIGURATION_ALLOWED_PAIRWISE_CIPHERS = Arrays.asList(
            PairwiseCipher.CCMP, 
            PairwiseCipher.TKIP
    );
    
    /**
     * set the allowed protocols, WPA, WPA2 or the others in case 
     * of Wep.
     * 
     * The constant presented in the list is represented by the index in the
     * android.net.wifi.WifiConfiguration.Protocol array.
     * So for saving the RSN protocol you need to set 1;
     */
    static final List<Integer> WIFI_CONFIGURATION_ALLOWED_PROTOCOLS = Arrays.asList(
            Protocol.RSN, 
            Protocol.WPA 
    );
    
}

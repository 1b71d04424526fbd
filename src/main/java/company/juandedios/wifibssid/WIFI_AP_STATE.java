/*
 * Five plain enum constants naming states from disabling to failed.
 */
package company.juandedios.wifibssid;

public enum WIFI_AP_STATE {
	WIFI_AP_STATE_DISABLING, 
	WIFI_AP_STATE_DISABLED, 
	WIFI_AP_STATE_ENABLING, 
	WIFI_AP_STATE_ENABLED, 
	WIFI_AP_STATE_FAILED
}

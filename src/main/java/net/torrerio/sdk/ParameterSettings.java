/*
 * Holds one process-wide set of tuning fields, all public and written directly. getInstance always
 * returns the same object, so a change made anywhere is seen by every reader in the process. Each
 * field starts at the default shown.
 */
package net.torrerio.sdk;

/**
 * The service's run-time parameters, read and written through its binder. Durations and
 * intervals are in milliseconds.
 */
public final class ParameterSettings {
    private static final ParameterSettings instance = new ParameterSettings();

    public boolean saveCollectData = true;
    public boolean aggregationEnabled = true;
    public boolean aggregationEnabledMobile = true;
    public boolean aggregationEnabledWifi = true;
    /**
     * Aggregation and upload default to on for mobile and Wi-Fi but off for roaming.
     */
    public boolean aggregationEnabledRoaming = false;
    public boolean analysisUploadEnabled = true;
    public boolean analysisUploadEnabledMobile = true;
    public boolean analysisUploadEnabledWifi = true;
    public boolean analysisUploadEnabledRoaming = false;
    public boolean checkWifiJoin = false;
    public boolean indoorDetectEnabled = false;
    public boolean inAppHistogramEnabled = false;
    public boolean geofenceEnabled = false;
    public boolean locationDetectionEnabled = true;
    public boolean locationReverseGeoEnabled = false;
    public boolean locationAltitudeSpeedEnabled = false;
    public boolean processDataConReadEnabled = false;
    public boolean processResUsageEnabled = false;
    public boolean readPrivateDeviceData = false;
    public boolean wifiNeighListEnabled = false;
    public boolean wifiNeighServiceEnabled = false;
    public int wifiNeighServiceSize = 10;
    public boolean wifiApStateEnabled = false;
    public boolean wifiStateEnabled = true;
    public boolean bluetoothStateEnabled = false;
    public boolean bluetoothConnected = false;
    public boolean ringerModeEnabled = false;
    public boolean airplaneModeEnabled = true;
    public boolean locationGpsEnabled = false;
    public boolean headphonePlugEnabled = false;
    public boolean deviceStorageLow = false;
    public boolean offlineSystemEnabled = false;
    public boolean awarenessEnabled = false;
    public boolean gcmUpstreamEnabled = false;
    public boolean memoryStorageInfoEnabled = false;
    public boolean processEventRules = false;
    public boolean mobileDataTransferEnabled = true;
    public int wifiAreaSignalThreshold = -85;
    /**
     * 86,400,000 ms is 24 hours; the next two fields, settingsDownloaderDuration,
     * appUploaderDuration and adRuleConfRefreshInterval share that default.
     */
    public long clearNotifiedWifiDuration = 86_400_000L;
    public long clearNotifiedWifiAppDuration = 86_400_000L;
    public long clearNotifiedRoamingDuration = 86_400_000L;
    public boolean checkMasterInstanceAlive = true;
    public int maxCpuWaitThreshold = 80;
    /**
     * 3,600,000 ms is one hour.
     */
    public long registerRetryInterval = 3_600_000L;
    public long settingsDownloaderDuration = 86_400_000L;
    public int signalStrengthUpdateThreshold = 5;
    public int wifiJoinAppListThreshold = 10;
    /**
     * 900,000 ms is 15 minutes, and the next two are one hour and 30 minutes, so the upload
     * interval is four of these and the pack interval two.
     */
    public long connAnalysisInterval = 900_000L;
    public long connAnalysisUploadInterval = 3_600_000L;
    public long connAnalysisPackInterval = 1_800_000L;
    public long appUploaderDuration = 86_400_000L;
    public boolean appUploaderEnabled = false;
    /**
     * 1,048,576 is 2^20. downloadTestMaxLimit below is ten times it and uploadTestMaxLimit five
     * times it.
     */
    public long globDataUsageThreshold = 1_048_576L;
    public int processResourceReadThreshold = 10;
    public long adRuleConfRefreshInterval = 86_400_000L;
    public long downloadTestMaxLimit = 10_485_760L;
    public long uploadTestMaxLimit = 5_242_880L;
    /**
     * The only field that starts as null; every other field starts with a value.
     */
    public String dataUploadEndpoint = null;

    private ParameterSettings() {
    }

    public static ParameterSettings getInstance() {
        return instance;
    }
}

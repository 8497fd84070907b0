/*
 * Answers binder calls for the net.torrerio.sdk.ITorrerioService interface by switching on the
 * transaction code and writing one result, or only a header, into the reply parcel. Every numbered
 * case checks the interface token, reads any argument the caller sent, then reads or changes state
 * held elsewhere. That state is mostly fields of the TorrerioService reached through the
 * LocalBinder cast, the ParameterSettings singleton, shared preferences and the local database.
 * Readers and setters share the same ParameterSettings fields, so a value stored by one code is
 * what a later read, countdown or map dump reports.
 */
package net.torrerio.sdk;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.sync.DatabaseParams;
import app.sync.LicenseManager;
import app.sync.LocalDatabase;
import app.sync.ServiceLicenseChecker;

/**
 * Abstract server side of the binder interface. Most cases cast this to
 * TorrerioService.LocalBinder to reach the running service, so only an instance of that subclass
 * can answer those codes without a ClassCastException.
 */
public abstract class TorrerioServiceStub extends Binder implements IInterface {
    public TorrerioServiceStub() {
        // Registering the descriptor lets queryLocalInterface with the same string return this
        // object directly to callers in the same process, with no parceling. The string must match
        // the one every case enforces.
        attachInterface(this, "net.torrerio.sdk.ITorrerioService");
    }

    /**
     * Returns itself because the stub is the binder; a caller in another process holds only a
     * proxy to it.
     */
    public IBinder asBinder() {
        return this;
    }

    /**
     * Handles one call. The caller's proxy writes the interface token and any arguments into data,
     * and this method reads them back in the same order. It then fills reply with an exception
     * header followed by the result, and returning true marks the code as handled.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The framework's descriptor query is answered before the switch, so it needs no interface
        // token in data.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("net.torrerio.sdk.ITorrerioService");
            return true;
        }

        // Codes 1 to 58 are fixed positions in the interface that the proxy also uses. Renumbering
        // or moving a case changes what an existing caller receives for the number it sends.
        switch (code) {
            case 1:
                // enforceInterface comes first in every case. It consumes the token the proxy
                // wrote and throws SecurityException if the token differs, so any argument read
                // after it starts at the right offset.
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                StatsSnapshot currentStats = StatsCollector.getSnapshot();
                // writeNoException always comes before the payload, because the proxy reads the
                // exception header before it reads the value.
                reply.writeNoException();
                // The 1 is the non-null marker the reading side checks before it unparcels. It is
                // written unconditionally, so this case relies on getSnapshot returning an object.
                reply.writeInt(1);
                currentStats.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            case 2:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // The service is reached through the LocalBinder's service field, and
                // getProcessImportance works from that service's application context.
                int processImportance = Utils.getProcessImportance(((TorrerioService.LocalBinder) this).service.getApplicationContext());
                reply.writeNoException();
                reply.writeInt(processImportance);
                return true;
            case 3:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                boolean mobileState = ((TorrerioService.LocalBinder) this).service.isMobileDataEnabled();
                reply.writeNoException();
                reply.writeInt(mobileState ? 1 : 0);
                return true;
            case 4:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                DeviceDetails deviceDetails = DeviceDetailsCollector.collect();
                reply.writeNoException();
                // Same unconditional non-null marker as case 1, so this case relies on collect
                // never returning null.
                reply.writeInt(1);
                deviceDetails.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            case 5:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                int pid = android.os.Process.myPid();
                reply.writeNoException();
                // The process id is sent as text, so the caller reads a string, not an int.
                reply.writeString(String.valueOf(pid));
                return true;
            case 6:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                DeviceInfo deviceInfo = ((TorrerioService.LocalBinder) this).service.deviceInfo;
                reply.writeNoException();
                // Unlike cases 1 and 4, a missing deviceInfo is reported as a 0 marker with no
                // body, so the caller gets null instead of a failure.
                if (deviceInfo != null) {
                    reply.writeInt(1);
                    deviceInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 7:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                int result = SdkPreferences.getInstance().getStatusCode(((TorrerioService.LocalBinder) this).service.getApplicationContext());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case 8:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                String publicIp = SdkPreferences.getInstance().getPublicIp(((TorrerioService.LocalBinder) this).service.getApplicationContext());
                reply.writeNoException();
                // If getPublicIp returns null, writeString passes it through and the caller reads
                // null.
                reply.writeString(publicIp);
                return true;
            case 9:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // Asks the binder itself, not the service, whether the process is in the
                // background.
                boolean isBackground = ((TorrerioService.LocalBinder) this).isInBackground();
                reply.writeNoException();
                // Booleans throughout are encoded as int 1 or 0, and the reading side turns them
                // back with a nonzero test.
                reply.writeInt(isBackground ? 1 : 0);
                return true;
            case 10:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // Only the keys of licenseKeyList are sent. They are copied into a new list
                // because writeStringList takes a List, and the copy fixes the set of keys at this
                // moment.
                List<String> licenseKeys = new ArrayList<>(TorrerioService.licenseKeyList.keySet());
                reply.writeNoException();
                reply.writeStringList(licenseKeys);
                return true;
            case 11:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // The string is fixed here, not read from the build, so it changes only when this
                // line is edited.
                String sdkVersion = "5.1.6";
                reply.writeNoException();
                reply.writeString(sdkVersion);
                return true;
            case 12:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                int bgDataPreference = Utils.getBackgroundDataPreference(((TorrerioService.LocalBinder) this).service.getApplicationContext());
                reply.writeNoException();
                reply.writeInt(bgDataPreference);
                return true;
            case 13:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // Cases 13, 14 and 46 each return an identifier string that Utils computes from
                // the application context. A null result passes through as a null string.
                String deviceId = Utils.getDeviceId(((TorrerioService.LocalBinder) this).service.getApplicationContext());
                reply.writeNoException();
                reply.writeString(deviceId);
                return true;
            case 14:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                String participantId = Utils.getParticipantId(((TorrerioService.LocalBinder) this).service.getApplicationContext());
                reply.writeNoException();
                reply.writeString(participantId);
                return true;
            case 15:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // booleanValue unboxes the Boolean field granted, so a null value would throw here
                // before any reply is written.
                boolean isLocationPermitted = LocationPermission.granted.booleanValue();
                reply.writeNoException();
                reply.writeInt(isLocationPermitted ? 1 : 0);
                return true;
            case 16:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // Builds the level followed by the provider state's enum name in parentheses. With
                // level 2 and a state named X, the reply is 2(X). Locale.US keeps the digits ASCII
                // whatever the device locale.
                String resultString = String.format(Locale.US, "%d(%s)", LocationPermission.level, ProviderState.current().name());
                reply.writeNoException();
                reply.writeString(resultString);
                return true;
            case 17:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // registered, licenseRefreshing and statsReady are instance fields of the service.
                // locationPending, screenOn and debugEnabled, read in cases 19, 20 and 22, are
                // static on TorrerioService and need no LocalBinder cast.
                boolean registered = ((TorrerioService.LocalBinder) this).service.registered;
                reply.writeNoException();
                reply.writeInt(registered ? 1 : 0);
                return true;
            case 18:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                boolean refreshing = ((TorrerioService.LocalBinder) this).service.licenseRefreshing;
                reply.writeNoException();
                reply.writeInt(refreshing ? 1 : 0);
                return true;
            case 19:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                boolean locationPending = TorrerioService.locationPending;
                reply.writeNoException();
                reply.writeInt(locationPending ? 1 : 0);
                return true;
            case 20:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                boolean screenState = TorrerioService.screenOn;
                reply.writeNoException();
                reply.writeInt(screenState ? 1 : 0);
                return true;
            case 21:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // Reports true only when getConnectivityState, given
                // DeviceDetailsCollector.currentState, returns exactly 1. Every other code becomes
                // 0.
                boolean connectivityState = (((TorrerioService.LocalBinder) this).service.getConnectivityState(DeviceDetailsCollector.currentState) == 1);
                reply.writeNoException();
                reply.writeInt(connectivityState ? 1 : 0);
                return true;
            case 22:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                boolean debugMode = TorrerioService.debugEnabled;
                reply.writeNoException();
                reply.writeInt(debugMode ? 1 : 0);
                return true;
            case 23:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                boolean statsReady = ((TorrerioService.LocalBinder) this).service.statsReady;
                reply.writeNoException();
                reply.writeInt(statsReady ? 1 : 0);
                return true;
            case 24:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // Cases 24 to 28 each read the static lastLocation at call time, so two calls can
                // see different fixes if the field is replaced between them. Every value goes out
                // as a double, widened from whatever the getter returns, so the reading side uses
                // readDouble for all five.
                double latitude = TorrerioService.lastLocation.getLatitude();
                reply.writeNoException();
                reply.writeDouble(latitude);
                return true;
            case 25:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                double longitude = TorrerioService.lastLocation.getLongitude();
                reply.writeNoException();
                reply.writeDouble(longitude);
                return true;
            case 26:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                double accuracy = TorrerioService.lastLocation.getAccuracy();
                reply.writeNoException();
                reply.writeDouble(accuracy);
                return true;
            case 27:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                double altitude = TorrerioService.lastLocation.getAltitude();
                reply.writeNoException();
                reply.writeDouble(altitude);
                return true;
            case 28:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                double speed = TorrerioService.lastLocation.getSpeed();
                reply.writeNoException();
                reply.writeDouble(speed);
                return true;
            case 29:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // The application context is needed both for the database holder below and by
                // nothing else in this case.
                Context context = ((TorrerioService.LocalBinder) this).service.getApplicationContext();
                // the value is not used; reading it initializes the class
                int storageMode = StorageSettings.mode;
                // -1 is the sentinel for a failed count. It survives only when getInstance or
                // countRecords throws, so callers can tell a failure from an empty store, which
                // gives 0.
                long rowCount = -1;
                try {
                    // The holder is looked up with the service context and
                    // DatabaseParams.Holder.get() on every call, and the count is written with
                    // writeLong.
                    rowCount = LocalDatabase.DatabaseHolder.getInstance(context, DatabaseParams.Holder.get()).countRecords();
                } catch (Exception e) {
                    e.toString();
                }
                reply.writeNoException();
                reply.writeLong(rowCount);
                return true;
            case 30:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                long nextRetry = ((TorrerioService.LocalBinder) this).service.nextRetryTime;
                // Time left until the next retry, measured against the wall clock in milliseconds.
                // A retry 5000 ms ahead yields 5000, and one already past yields a negative
                // number, which is not clamped.
                long remaining = nextRetry - System.currentTimeMillis();
                reply.writeNoException();
                reply.writeLong(remaining);
                return true;
            case 31:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                TorrerioService service = ((TorrerioService.LocalBinder) this).service;
                // The countdown is the configured duration minus the time since lastEventTime.
                // With a duration of 3600000 and the last event 600000 ms ago, the reply is
                // 3000000. It goes negative once the interval has passed. Case 41 sets the
                // duration read here.
                long settingsRemaining = ParameterSettings.getInstance().settingsDownloaderDuration
                        - (System.currentTimeMillis() - service.lastEventTime);
                reply.writeNoException();
                reply.writeLong(settingsRemaining);
                return true;
            case 32:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // Same countdown shape, based on lastUploadTime. Case 42 changes the interval, and
                // case 47 reports it as RULE_DOWNLOADER_DURATION.
                long rulesRemaining = ParameterSettings.getInstance().adRuleConfRefreshInterval
                        - (System.currentTimeMillis() - ((TorrerioService.LocalBinder) this).service.lastUploadTime);
                reply.writeNoException();
                reply.writeLong(rulesRemaining);
                return true;
            case 33:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // Same shape, based on lastLocationCheck. Case 39 changes
                // connAnalysisPackInterval, which case 47 reports as DATA_AGGREGATION_DURATION.
                long aggregationRemaining = ParameterSettings.getInstance().connAnalysisPackInterval
                        - (System.currentTimeMillis() - ((TorrerioService.LocalBinder) this).service.lastLocationCheck);
                reply.writeNoException();
                reply.writeLong(aggregationRemaining);
                return true;
            case 34:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // Same shape, based on lastUploadCheck. Case 40 sets the interval, which case 47
                // reports as DATA_UPLOADER_DURATION.
                long uploadRemaining = ParameterSettings.getInstance().connAnalysisUploadInterval
                        - (System.currentTimeMillis() - ((TorrerioService.LocalBinder) this).service.lastUploadCheck);
                reply.writeNoException();
                reply.writeLong(uploadRemaining);
                return true;
            case 35:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                boolean locationEnabled = ParameterSettings.getInstance().locationDetectionEnabled;
                reply.writeNoException();
                reply.writeInt(locationEnabled ? 1 : 0);
                return true;
            case 36:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // The caller sends the flag as an int, and any nonzero value means true. Only the
                // singleton field is assigned here; case 35 reads it back.
                boolean isEnabled = data.readInt() != 0;
                ParameterSettings.getInstance().locationDetectionEnabled = isEnabled;
                reply.writeNoException();
                return true;
            case 37:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                boolean geofenceEnabled = ParameterSettings.getInstance().geofenceEnabled;
                reply.writeNoException();
                reply.writeInt(geofenceEnabled ? 1 : 0);
                return true;
            case 38:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // Pairs with case 37 the same way, with any nonzero int meaning true.
                boolean geofenceState = data.readInt() != 0;
                ParameterSettings.getInstance().geofenceEnabled = geofenceState;
                reply.writeNoException();
                return true;
            case 39:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // Cases 39 to 42 store the raw int exactly as sent. Zero or negative values
                // therefore show up directly in the countdowns of cases 31 to 34 and in the case
                // 47 map.
                int interval = data.readInt();
                ParameterSettings.getInstance().connAnalysisPackInterval = interval;
                reply.writeNoException();
                return true;
            case 40:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                int uploadInterval = data.readInt();
                ParameterSettings.getInstance().connAnalysisUploadInterval = uploadInterval;
                reply.writeNoException();
                return true;
            case 41:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                int waitTime = data.readInt();
                ParameterSettings.getInstance().settingsDownloaderDuration = waitTime;
                reply.writeNoException();
                return true;
            case 42:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                int refreshInterval = data.readInt();
                ParameterSettings.getInstance().adRuleConfRefreshInterval = refreshInterval;
                reply.writeNoException();
                return true;
            case 43:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // Read from the app's default shared preferences with null as the default, so a
                // missing key reaches the caller as null.
                String senderId = PreferenceManager.getDefaultSharedPreferences(((TorrerioService.LocalBinder) this).service.getApplicationContext())
                        .getString("gcm_sender_id", null);
                reply.writeNoException();
                reply.writeString(senderId);
                return true;
            case 44:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // Read from the private TORRERIO_SDK preferences file, not the default one used by
                // case 43. The empty-string default means an unset endpoint arrives as an empty
                // string, not null.
                String endpoint = ((TorrerioService.LocalBinder) this).service.getApplicationContext()
                        .getSharedPreferences("TORRERIO_SDK", Context.MODE_PRIVATE)
                        .getString("web_service_endpoint", "");
                reply.writeNoException();
                reply.writeString(endpoint);
                return true;
            case 45:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // The caller passes a TelephonyManager network type constant and receives a
                // printable label for it.
                int networkType = data.readInt();
                // the value is not used; reading it initializes the class
                int providerFlags = ProviderState.flags;
                String networkTypeName;
                // fixed-width label for the radio network type
                switch (networkType) {
                    // Known types map to five-character labels padded with spaces. For example,
                    // NETWORK_TYPE_LTE gives LTE followed by two spaces, and GPRS gets one
                    // trailing space.
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkTypeName = "GPRS ";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkTypeName = "EDGE ";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkTypeName = "UMTS ";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkTypeName = "CDMA ";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        networkTypeName = "EVDO0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        networkTypeName = "EVDOA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        networkTypeName = "1xRTT";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        networkTypeName = "HSDPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkTypeName = "HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkTypeName = "HSPA ";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkTypeName = "iDen ";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkTypeName = "EVDOB";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkTypeName = "LTE  ";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkTypeName = "eHRPD";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkTypeName = "HSPA+";
                        break;
                    // Any other code, including unknown and newer types, gives n/a, which is three
                    // characters wide, unlike the padded five-character labels.
                    default:
                        networkTypeName = "n/a";
                        break;
                }
                reply.writeNoException();
                reply.writeString(networkTypeName);
                return true;
            case 46:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                String paxid = Utils.getPaxId(((TorrerioService.LocalBinder) this).service.getApplicationContext());
                reply.writeNoException();
                reply.writeString(paxid);
                return true;
            case 47:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // Collects the settings into a string map keyed by their configuration names.
                // String.valueOf turns each field into text: booleans become true or false,
                // numbers their decimal form, and a null reference the text null.
                Map<String, String> parameters = new HashMap<>();
                parameters.put("AND_SAVE_COLLECT_DATA", String.valueOf(ParameterSettings.getInstance().saveCollectData));
                parameters.put("AND_AGGREGATION_ENABLED", String.valueOf(ParameterSettings.getInstance().aggregationEnabled));
                parameters.put("AND_AGGREGATION_ENABLED_MOBILE", String.valueOf(ParameterSettings.getInstance().aggregationEnabledMobile));
                parameters.put("AND_AGGREGATION_ENABLED_WIFI", String.valueOf(ParameterSettings.getInstance().aggregationEnabledWifi));
                parameters.put("AND_AGGREGATION_ENABLED_ROAMING", String.valueOf(ParameterSettings.getInstance().aggregationEnabledRoaming));
                parameters.put("AND_ANALYSIS_UPLOAD_ENABLED", String.valueOf(ParameterSettings.getInstance().analysisUploadEnabled));
                parameters.put("AND_ANALYSIS_UPLOAD_ENABLED_MOBILE", String.valueOf(ParameterSettings.getInstance().analysisUploadEnabledMobile));
                parameters.put("AND_ANALYSIS_UPLOAD_ENABLED_WIFI", String.valueOf(ParameterSettings.getInstance().analysisUploadEnabledWifi));
                parameters.put("AND_ANALYSIS_UPLOAD_ENABLED_ROAMING", String.valueOf(ParameterSettings.getInstance().analysisUploadEnabledRoaming));
                parameters.put("AND_CHECK_WIFI_JOIN", String.valueOf(ParameterSettings.getInstance().checkWifiJoin));
                parameters.put("AND_INDOOR_DETECT_ENABLED", String.valueOf(ParameterSettings.getInstance().indoorDetectEnabled));
                parameters.put("AND_IN_APP_HISTOGRAM_ENABLED", String.valueOf(ParameterSettings.getInstance().inAppHistogramEnabled));
                parameters.put("AND_GEOFENCE_ENABLED", String.valueOf(ParameterSettings.getInstance().geofenceEnabled));
                parameters.put("AND_LOCATION_DETECTION_ENABLED", String.valueOf(ParameterSettings.getInstance().locationDetectionEnabled));
                parameters.put("AND_LOCATION_REVERSE_GEO_ENABLED", String.valueOf(ParameterSettings.getInstance().locationReverseGeoEnabled));
                parameters.put("AND_LOCATION_ALTITUDE_SPEED_ENABLED", String.valueOf(ParameterSettings.getInstance().locationAltitudeSpeedEnabled));
                parameters.put("AND_PROCESS_DATA_CON_READ_ENABLED", String.valueOf(ParameterSettings.getInstance().processDataConReadEnabled));
                parameters.put("AND_PROCESS_RES_USAGE_ENABLED", String.valueOf(ParameterSettings.getInstance().processResUsageEnabled));
                parameters.put("AND_READ_PRIVATE_DEVICE_DATA", String.valueOf(ParameterSettings.getInstance().readPrivateDeviceData));
                parameters.put("AND_WIFI_NEIGH_LIST_ENABLED", String.valueOf(ParameterSettings.getInstance().wifiNeighListEnabled));
                parameters.put("AND_WIFI_NEIGH_SERVICE_ENABLED", String.valueOf(ParameterSettings.getInstance().wifiNeighServiceEnabled));
                parameters.put("AND_WIFI_NEIGH_SERVICE_SIZE", String.valueOf(ParameterSettings.getInstance().wifiNeighServiceSize));
                parameters.put("AND_FEATURE_WIFI_AP_STATE_ENABLED", String.valueOf(ParameterSettings.getInstance().wifiApStateEnabled));
                parameters.put("AND_FEATURE_WIFI_STATE_ENABLED", String.valueOf(ParameterSettings.getInstance().wifiStateEnabled));
                parameters.put("AND_FEATURE_BLUETOOTH_STATE_ENABLED", String.valueOf(ParameterSettings.getInstance().bluetoothStateEnabled));
                parameters.put("AND_FEATURE_BLUETOOTH_CONNECTED", String.valueOf(ParameterSettings.getInstance().bluetoothConnected));
                parameters.put("AND_FEATURE_RINGER_MODE_ENABLED", String.valueOf(ParameterSettings.getInstance().ringerModeEnabled));
                parameters.put("AND_FEATURE_AIRPLANE_MODE_ENABLED", String.valueOf(ParameterSettings.getInstance().airplaneModeEnabled));
                parameters.put("AND_FEATURE_LOCATION_GPS_ENABLED", String.valueOf(ParameterSettings.getInstance().locationGpsEnabled));
                parameters.put("AND_FEATURE_HEADPHONE_PLUG_ENABLED", String.valueOf(ParameterSettings.getInstance().headphonePlugEnabled));
                parameters.put("AND_FEATURE_DEVICE_STORAGE_LOW", String.valueOf(ParameterSettings.getInstance().deviceStorageLow));
                parameters.put("AND_OFFLINE_SYSTEM_ENABLED", String.valueOf(ParameterSettings.getInstance().offlineSystemEnabled));
                parameters.put("AND_AWARENESS_ENABLED", String.valueOf(ParameterSettings.getInstance().awarenessEnabled));
                // The AND_FCM_UPSTREAM_ENABLED key is filled from the gcmUpstreamEnabled field.
                parameters.put("AND_FCM_UPSTREAM_ENABLED", String.valueOf(ParameterSettings.getInstance().gcmUpstreamEnabled));
                parameters.put("AND_MEMORY_STORAGE_INFO_ENABLED", String.valueOf(ParameterSettings.getInstance().memoryStorageInfoEnabled));
                parameters.put("IS_EVENT_RULE_LIST_ENABLED", String.valueOf(ParameterSettings.getInstance().processEventRules));
                parameters.put("IS_MOBILE_UPLOAD_ENABLED", String.valueOf(ParameterSettings.getInstance().mobileDataTransferEnabled));
                parameters.put("AND_WIFI_AREA_SIGNAL_THRESHOLD", String.valueOf(ParameterSettings.getInstance().wifiAreaSignalThreshold));
                parameters.put("AND_CLEAR_NOTIFIED_WIFI_DURATION", String.valueOf(ParameterSettings.getInstance().clearNotifiedWifiDuration));
                parameters.put("AND_CLEAR_NOTIFIED_WIFI_APP_DURATION", String.valueOf(ParameterSettings.getInstance().clearNotifiedWifiAppDuration));
                parameters.put("AND_CLEAR_NOTIFIED_ROAMING_DURATION", String.valueOf(ParameterSettings.getInstance().clearNotifiedRoamingDuration));
                parameters.put("AND_CHECK_MASTER_INSTANCE_ALIVE", String.valueOf(ParameterSettings.getInstance().checkMasterInstanceAlive));
                parameters.put("AND_MAX_CPU_WAIT_THR", String.valueOf(ParameterSettings.getInstance().maxCpuWaitThreshold));
                parameters.put("AND_REGISTER_RETRY_INTERVAL", String.valueOf(ParameterSettings.getInstance().registerRetryInterval));
                parameters.put("AND_SETTINGS_DOWNLOADER_DURATION", String.valueOf(ParameterSettings.getInstance().settingsDownloaderDuration));
                parameters.put("AND_SIGNAL_STRENGTH_UPDATE_THRESHOLD", String.valueOf(ParameterSettings.getInstance().signalStrengthUpdateThreshold));
                parameters.put("AND_WIFI_JOIN_APP_LIST_THRESHOLD", String.valueOf(ParameterSettings.getInstance().wifiJoinAppListThreshold));
                // Key names and field names differ here. DATA_COLLECT_DURATION carries
                // connAnalysisInterval, DATA_UPLOADER_DURATION the interval set by case 40, and
                // DATA_AGGREGATION_DURATION the one set by case 39.
                parameters.put("DATA_COLLECT_DURATION", String.valueOf(ParameterSettings.getInstance().connAnalysisInterval));
                parameters.put("DATA_UPLOADER_DURATION", String.valueOf(ParameterSettings.getInstance().connAnalysisUploadInterval));
                parameters.put("DATA_AGGREGATION_DURATION", String.valueOf(ParameterSettings.getInstance().connAnalysisPackInterval));
                parameters.put("AND_APP_UPLOADER_DURATION", String.valueOf(ParameterSettings.getInstance().appUploaderDuration));
                parameters.put("AND_APP_UPLOADER_ENABLED", String.valueOf(ParameterSettings.getInstance().appUploaderEnabled));
                parameters.put("MAX_GLOBAL_DATA_CONSUMPTION", String.valueOf(ParameterSettings.getInstance().globDataUsageThreshold));
                parameters.put("PROCESS_RESOURCE_READ_THRESHOLD", String.valueOf(ParameterSettings.getInstance().processResourceReadThreshold));
                // RULE_DOWNLOADER_DURATION reports adRuleConfRefreshInterval, the value that case
                // 42 sets and case 32 counts down.
                parameters.put("RULE_DOWNLOADER_DURATION", String.valueOf(ParameterSettings.getInstance().adRuleConfRefreshInterval));
                parameters.put("AND_DOWNLOAD_TEST_MAX_LIMIT", String.valueOf(ParameterSettings.getInstance().downloadTestMaxLimit));
                parameters.put("AND_UPLOAD_TEST_MAX_LIMIT", String.valueOf(ParameterSettings.getInstance().uploadTestMaxLimit));
                parameters.put("AND_DATA_UPLOAD_ENDPOINT", String.valueOf(ParameterSettings.getInstance().dataUploadEndpoint));
                reply.writeNoException();
                // writeMap sends a HashMap, so the entry order the caller sees is not defined;
                // values should be looked up by key.
                reply.writeMap(parameters);
                return true;
            case 48:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // The list is written with writeTypedList, so each element must be Parcelable. A
                // null list is written as -1 and read back as null.
                ArrayList processNames = ProcessTracker.getInstance().getProcesses();
                reply.writeNoException();
                reply.writeTypedList(processNames);
                return true;
            case 49:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // Both session lists come from the service's sessionManager and use the same
                // typed-list encoding as case 48.
                List sessionData = ((TorrerioService.LocalBinder) this).service.sessionManager.getSessionData();
                reply.writeNoException();
                reply.writeTypedList(sessionData);
                return true;
            case 50:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                List activeSessions = ((TorrerioService.LocalBinder) this).service.sessionManager.getActiveSessions();
                reply.writeNoException();
                reply.writeTypedList(activeSessions);
                return true;
            case 51:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                ((TorrerioService.LocalBinder) this).service.sessionManager.refresh();
                reply.writeNoException();
                return true;
            case 52:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                ((TorrerioService.LocalBinder) this).service.sessionManager.reset();
                reply.writeNoException();
                return true;
            case 53:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                boolean sessionActive = ((TorrerioService.LocalBinder) this).service.sessionManager.isSessionActive();
                reply.writeNoException();
                reply.writeInt(sessionActive ? 1 : 0);
                return true;
            case 54:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // A nonzero int from the caller means valid.
                boolean valid = data.readInt() != 0;
                ((TorrerioService.LocalBinder) this).service.sessionManager.setValid(valid);
                reply.writeNoException();
                return true;
            case 55:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                // eventType is forwarded to getRecords as received. Unlike case 29, there is no
                // catch here, so a database failure propagates out of onTransact instead of
                // becoming a sentinel.
                int eventType = data.readInt();
                Context dbContext = ((TorrerioService.LocalBinder) this).service.getApplicationContext();
                ArrayList processList = LocalDatabase.DatabaseHolder.getInstance(dbContext, DatabaseParams.Holder.get()).getRecords(eventType);
                reply.writeNoException();
                reply.writeTypedList(processList);
                return true;
            case 56:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                int registrationStatus;
                try {
                    // If reading the static field throws, the catch below replies 0 instead.
                    registrationStatus = TorrerioService.registrationStatus;
                } catch (Exception ex) {
                    registrationStatus = 0;
                }
                reply.writeNoException();
                reply.writeInt(registrationStatus);
                return true;
            case 57:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                LicenseManager sdkLicenseManager = ServiceLicenseChecker.getLicenseManager();
                // A null license manager yields an empty list instead of null, so the caller
                // always reads a list. Case 58 handles restricted APIs the same way.
                List<String> permittedApis = sdkLicenseManager == null
                        ? new ArrayList<String>()
                        : sdkLicenseManager.getPermittedApis();
                reply.writeNoException();
                reply.writeStringList(permittedApis);
                return true;
            case 58:
                data.enforceInterface("net.torrerio.sdk.ITorrerioService");
                LicenseManager licenseManager = ServiceLicenseChecker.getLicenseManager();
                List<String> restrictedApis = licenseManager == null
                        ? new ArrayList<String>()
                        : licenseManager.getRestrictedApis();
                reply.writeNoException();
                reply.writeStringList(restrictedApis);
                return true;
            default:
                // Unknown codes go to Binder.onTransact, which handles framework codes such as
                // dump and returns false for the rest, so the caller sees the transaction as
                // unhandled.
                return super.onTransact(code, data, reply, flags);
        }
    }
}

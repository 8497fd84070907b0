/*
 * A long-lived service that keeps device state in static and instance fields for its binder to
 * answer from. onCreate stamps the timers, then reads the debug flag, traffic-stats support, the
 * active network type and the screen state. It also registers a screen receiver and, when location
 * permission is granted, requests updates from every enabled provider. Each start intent adds its
 * licence key to a shared map and queues a licence check on one background thread; any answer but
 * HTTP 200 schedules another check on the main handler. onDestroy undoes the receiver, the
 * location updates, pending retries and the executor.
 */
package net.torrerio.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.sync.DatabaseParams;
import app.sync.EventRecord;
import app.sync.LocalDatabase;
import app.sync.ServiceLicenseChecker;

/**
 * The SDK's service, in its own process. It keeps the device state its binder answers from, and
 * runs only while the licence server grants one of the keys it is started with; a refused key is
 * asked for again after ParameterSettings.registerRetryInterval.
 */
public class TorrerioService extends Service {
    /** The licence keys the service was started with, each with its priority. */
    public static final Map<String, Integer> licenseKeyList = new ConcurrentHashMap<>();
    /** Set while location updates are requested and no fix has come. */
    public static volatile boolean locationPending = false;
    /**
     * Seeded in onCreate from PowerManager.isInteractive, so it holds a value before the first
     * screen broadcast arrives; screenReceiver updates it after that.
     */
    public static volatile boolean screenOn = false;
    /** Whether the host app is debuggable. */
    public static volatile boolean debugEnabled = false;
    /** The last location fix; empty before the first. */
    public static volatile Location lastLocation = new Location("");
    /** HTTP status code of the last licence answer. */
    public static volatile int registrationStatus = 0;

    DeviceInfo deviceInfo;
    /**
     * True only while the latest check answered HTTP 200. It is written on the executor thread.
     */
    volatile boolean registered = false;
    /**
     * Set on the calling thread before the task is queued and cleared when the task ends, so it
     * also covers the time the task waits in the queue.
     */
    volatile boolean licenseRefreshing = false;
    /** Whether TrafficStats is supported. */
    boolean statsReady;
    /**
     * The wall-clock time of the next scheduled licence retry; it is written only after a refused
     * check.
     */
    volatile long nextRetryTime;
    /**
     * These four timestamps are all set to the same creation time in onCreate.
     */
    long lastEventTime;
    long lastUploadTime;
    long lastLocationCheck;
    long lastUploadCheck;
    SessionManager sessionManager;

    /**
     * Runs licence retries on the main looper; removeCallbacksAndMessages(null) in onDestroy drops
     * any pending retry.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so checks for several keys run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private LocationManager locationManager;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than SCREEN_ON counts as off; the filter lets only ON and OFF
            // through.
            screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        }
    };

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Every update from any provider replaces the fix and clears the pending flag.
            lastLocation = location;
            locationPending = false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        long now = System.currentTimeMillis();
        lastEventTime = now;
        lastUploadTime = now;
        lastLocationCheck = now;
        lastUploadCheck = now;
        // Tests the FLAG_DEBUGGABLE bit of the app's flags.
        debugEnabled = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // TrafficStats returns UNSUPPORTED when the device has no counters, and this single read
        // of the received total decides statsReady.
        statsReady = TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED;
        deviceInfo = new DeviceInfo((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        sessionManager = new SessionManager(getApplicationContext());
        ProcessTracker.getInstance().attach(getApplicationContext());
        NetworkInfo active = connectivity().getActiveNetworkInfo();
        // -1 when there is no active network, otherwise the ConnectivityManager type constant of
        // the active network.
        DeviceDetailsCollector.currentState = active == null ? -1 : active.getType();

        screenOn = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Permission and provider state are refreshed first, so the granted check below reflects
        // the current grant.
        LocationPermission.refresh(this);
        ProviderState.refresh(locationManager);
        if (LocationPermission.granted) {
            // getProviders(true) lists only enabled providers. Each one gets its own request at
            // connAnalysisInterval milliseconds with no minimum distance, delivered on the main
            // looper. If no provider is enabled, locationPending stays false.
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider,
                        ParameterSettings.getInstance().connAnalysisInterval, 0f, locationListener, Looper.getMainLooper());
                locationPending = true;
            }
        }
    }

    /**
     * Records the licence key given by SdkScheduler.startService and asks the licence server
     * about it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system may pass when it recreates a sticky service, and a
        // missing key extra are both ignored, so no check runs.
        String licenseKey = intent == null ? null : intent.getStringExtra(SdkScheduler.EXTRA_LICENSE_KEY);
        if (licenseKey != null) {
            // Starting the same key again replaces its priority and queues another check for it,
            // even if one is already pending.
            licenseKeyList.put(licenseKey, intent.getIntExtra(SdkScheduler.EXTRA_PRIORITY, 0));
            checkLicense(licenseKey);
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void checkLicense(final String licenseKey) {
        licenseRefreshing = true;
        executor.execute(() -> {
            // Any code other than 200 counts as refused, including redirects and server errors.
            registrationStatus = ServiceLicenseChecker.check(getApplicationContext(), licenseKey);
            registered = registrationStatus == HttpURLConnection.HTTP_OK;
            if (!registered) {
                long retryInterval = ParameterSettings.getInstance().registerRetryInterval;
                nextRetryTime = System.currentTimeMillis() + retryInterval;
                // The retry runs checkLicense on the main thread, which sets licenseRefreshing
                // again and queues a new task. The loop ends only on a 200 answer or when
                // onDestroy clears the handler.
                handler.postDelayed(() -> checkLicense(licenseKey), retryInterval);
            }
            licenseRefreshing = false;
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate. shutdownNow interrupts a running check and
        // drops any queued ones.
        unregisterReceiver(screenReceiver);
        locationManager.removeUpdates(locationListener);
        handler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        super.onDestroy();
    }

    public boolean isMobileDataEnabled() {
        return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
    }

    /**
     * The NetworkInfo.State ordinal of the network of that ConnectivityManager type (1 is
     * CONNECTED), -1 when there is none.
     */
    public int getConnectivityState(int type) {
        NetworkInfo info = connectivity().getNetworkInfo(type);
        // getNetworkInfo returns null when the device has no network of that type.
        return info == null ? -1 : info.getState().ordinal();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public class LocalBinder extends TorrerioServiceStub {
        /**
         * Gives callers in the same process the running service instance.
         */
        public final TorrerioService service = TorrerioService.this;

        /**
         * True when the app's last stored state is the background, or none is stored.
         */
        public boolean isInBackground() {
            // Reads every state record on each call, and only the last one decides; one foreground
            // record after many background ones gives false.
            List<EventRecord> states = LocalDatabase.DatabaseHolder.getInstance(service, DatabaseParams.Holder.get())
                    .getRecords(LocalDatabase.APP_STATE);
            return states.isEmpty()
                    || ActivityLifecycleTracker.BACKGROUND.equals(states.get(states.size() - 1).getData());
        }
    }
}

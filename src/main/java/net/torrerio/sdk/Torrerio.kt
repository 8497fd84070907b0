/*
 * Exposes the SDK's public static API and keeps one process-wide instance holding the context and
 * options from the latest initialize call. initialize validates the options, stores them under a
 * lock, then chooses a route. Without a listener, it starts at once after boot or otherwise goes
 * through the permission check. With a listener, it first opens DataUsageActivity with the consent
 * dialog until the page flag is set. The permission check either starts the service directly or
 * opens DataUsageActivity without a dialog, which then starts it. The other helpers read and write
 * preferences, forward custom data, phone numbers and push payloads to the sync layer, and report
 * which process the code runs in.
 */
package net.torrerio.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import net.torrerio.sdk.customdata.CustomDataBroadcast
import org.json.JSONException
import org.json.JSONObject
import app.sync.DataUsageManager
import app.sync.IoScope
import app.sync.NetworkStateNotifier
import app.sync.PayloadHandler
import app.sync.PayloadParser
import app.sync.UserRegistrar

/**
 * Entry point of the SDK: starts the data collection service and exposes the public API.
 */
class Torrerio private constructor() {


    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: Torrerio? = null

        /**
         * validate() runs before the lock, so an exception from it leaves any earlier instance and
         * options untouched. Each later call replaces the stored context and options, so the last
         * call wins.
         */
        @JvmStatic
        @JvmOverloads
        @Throws(LicenseException::class, WebServiceEndpointException::class)
        fun initialize(options: TorrerioOptions, fromBoot: Boolean = false) {
            options.validate()

            val inst = synchronized(Torrerio::class.java) {
                // The instance is created at most once; repeated calls reuse it under the class
                // lock.
                val current = instance ?: Torrerio().also { instance = it }
                current.context = options.context
                current.options = options
                current
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (inst.options.listener == null) {
                    // After boot the permission step is skipped and the service starts at once.
                    if (fromBoot) {
                        inst.notifyAndStartService()
                    } else {
                        // the disabled flag has not been stored yet
                        var serviceStateUnset = false
                        try {
                            serviceStateUnset = !PreferenceManager.getDefaultSharedPreferences(inst.context)
                                    .contains("isServiceDisabled")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Writes an explicit enabled state only the first time, so an earlier
                        // disabled setting is kept.
                        if (serviceStateUnset) {
                            SdkPreferences.getInstance().setServiceDisabled(inst.context, false)
                        }
                        inst.checkPermissionsThenStart()
                    }
                } else {
                    // with a listener the data usage page has to be shown first
                    var statusKnown = false
                    try {
                        // Read straight from default shared preferences; a missing or unreadable
                        // value counts as not yet known.
                        statusKnown = PreferenceManager.getDefaultSharedPreferences(inst.context)
                                .getBoolean("dataUsagePage", false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // The consent dialog is shown until the page flag is true. After that, a
                    // service marked disabled stays stopped and nothing is started.
                    if (!statusKnown) {
                        inst.startDataUsageActivity(inst.context, true)
                    } else if (!SdkPreferences.getInstance().isServiceDisabled(inst.context)) {
                        inst.checkPermissionsThenStart()
                    }
                }
            } else {
                // Below ICE_CREAM_SANDWICH no service is started, and only completion is reported
                // to the listener.
                inst.options.listener!!.onCompleted()
            }
        }

        /**
         * Enables or disables application tracking.
         *
         * @param enabled  true enables application tracking.
         */
        @JvmStatic
        fun setApplicationTrackingEnabled(context: Context, enabled: Boolean) {
            // apply() updates the in-memory preferences at once and writes the file in the
            // background.
            context.getSharedPreferences("FILE_COMMUNITY_INFO", Context.MODE_PRIVATE).edit()
                    .putBoolean("KEY_APPLICATION_TRACKING_ENABLED", enabled).apply()
        }

        /**
         * Gets whether application tracking is enabled; it is enabled unless turned off with
         * [setApplicationTrackingEnabled].
         */
        @JvmStatic
        fun isApplicationTrackingEnabled(context: Context): Boolean {
            return context.getSharedPreferences("FILE_COMMUNITY_INFO", Context.MODE_PRIVATE)
                    .getBoolean("KEY_APPLICATION_TRACKING_ENABLED", true)
        }

        @JvmStatic
        fun optIn(options: TorrerioOptions) {
            // Without a listener no consent page follows, so the service is re-enabled here; with
            // a listener, the enabled state is left to the page's outcome. Clearing the page-shown
            // flag lets initialize offer the page again. Any exception from initialize is printed
            // rather than thrown.
            if (options.listener == null) {
                SdkPreferences.getInstance().setServiceDisabled(options.context, false)
            }
            SdkPreferences.getInstance().setDataUsagePageShown(options.context, false)
            try {
                initialize(options)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun optOut(context: Context) {
            // Stops background running and reports refusal. The disabled flag read by
            // getServiceStatus is not changed here.
            SdkScheduler.getInstance().setEnabled(context, false) //disable background running
            DataUsageManager.sendDataUsageStatus(context, null, false, true, IoScope.getScope())
        }

        @JvmStatic
        fun getServiceStatus(context: Context): ServiceStatus {
            // RUNNING only means the disabled flag is false, not that a service is alive.
            return if (SdkPreferences.getInstance().isServiceDisabled(context)) {
                ServiceStatus.DISABLED
            } else {
                ServiceStatus.RUNNING
            }
        }

        @JvmStatic
        fun isServiceRunning(context: Context): Boolean {
            return getServiceStatus(context) == ServiceStatus.RUNNING
        }

        @JvmStatic
        fun sendCustomData(context: Context, jsonObject: JSONObject) {
            // Nothing is sent while the service is disabled. The JSON travels as a string extra in
            // a broadcast to CustomDataBroadcast, and failures are printed.
            if (SdkPreferences.getInstance().isServiceDisabled(context)) {
                return
            }
            try {
                val intent = SdkScheduler
                        .createIntent(context, CustomDataBroadcast::class.java, CustomDataBroadcast.getAction())
                intent.putExtra(CustomDataBroadcast.getExtraKey().value, jsonObject.toString())
                context.sendBroadcast(intent)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }

        @JvmStatic
        fun sendMsisdn(context: Context, msisdn: String?) {
            if (SdkPreferences.getInstance().isServiceDisabled(context)) {
                return
            }
            // A null or empty number is ignored.
            if (!msisdn.isNullOrEmpty()) {
                UserRegistrar.register(context, msisdn, true, IoScope.getScope())
            }
        }

        @JvmStatic
        fun getDeviceId(context: Context): String {
            return Utils.getDeviceId(context)
        }

        @JvmStatic
        fun getTotalDataUsage(context: Context, day: Long): List<DataUsageRecord> {
            // Passes null as the type, where getSpecificDataUsage passes the caller's type.
            return DataUsageQuery.query(context, null, day)
        }

        @JvmStatic
        fun getSpecificDataUsage(context: Context, type: UsageType, day: Long): List<DataUsageRecord> {
            return DataUsageQuery.query(context, type, day)
        }

        /**
         * Returns true only when TorrerioService is declared in a process other than the app's
         * default one and the current process is that one. Example: the app process is "app" and
         * the service process is "app:svc". Running in "app:svc" gives true and running in "app"
         * gives false. A service declared in the default process always gives false.
         */
        @JvmStatic
        fun isInTorrerioProcess(context: Context): Boolean {
            val pm = context.packageManager
            val processInfo: PackageInfo = try {
                pm.getPackageInfo(context.packageName, PackageManager.GET_SERVICES)
            } catch (e: Exception) {
                return false
            }
            val sdkProcessName = processInfo.applicationInfo.processName
            val serviceName = ComponentName(context, TorrerioService::class.java)
            val serviceInfo: ServiceInfo = try {
                pm.getServiceInfo(serviceName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }
            if (serviceInfo.processName != sdkProcessName) {
                val mypid = android.os.Process.myPid()
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                var mine: ActivityManager.RunningAppProcessInfo? = null
                // The current process is found by matching its pid among the running processes; if
                // it is not listed, the result is false.
                val procInfo = am.runningAppProcesses
                if (procInfo != null) {
                    for (it in procInfo) {
                        if (it.pid == mypid) {
                            mine = it
                            break
                        }
                    }
                }
                if (mine != null) {
                    return mine.processName == serviceInfo.processName
                }
            }
            return false
        }

        @JvmStatic
        fun sendDataUsageStatus(context: Context, webServiceEndpoint: String?, isDataUsageAccepted: Boolean) {
            DataUsageManager.sendDataUsageStatus(context, webServiceEndpoint, isDataUsageAccepted, true, IoScope.getScope())
        }

        @JvmStatic
        fun registerLifeCycleCallbacks(application: Application) {
            application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance())
        }

        @JvmStatic
        fun onResume(activity: Activity) {
            ActivityLifecycleTracker.getInstance().handleEnter(activity)
        }

        @JvmStatic
        fun onPause(activity: Activity) {
            ActivityLifecycleTracker.getInstance().handleExit(activity)
        }

        @JvmStatic
        fun handleFCMMessageData(context: Context, messageData: Map<String, String>) {
            val bundle = this.toBundle(messageData)
            // Every value is a string, so the rebuilt JSON object is flat with string values. A
            // key that JSON rejects is skipped.
            val json = JSONObject()
            for (key in bundle.keySet()) {
                try {
                    json.put(key, bundle[key])
                } catch (e: JSONException) {
                    e.message
                }
            }
            // The object is wrapped under vlx_json_payload and read back through PayloadReader
            // before parsing. A handler runs only when PayloadHandler yields one, and JSON parse
            // errors are dropped silently.
            val modifiedBundle = Bundle()
            modifiedBundle.putString("vlx_json_payload", json.toString())
            val payloadBundle = PayloadReader(modifiedBundle)
            try {
                val jsonString: String? = payloadBundle.getString("vlx_json_payload")
                if (jsonString != null) {
                    val payload = PayloadParser.parse(JSONObject(jsonString))
                    val handler = PayloadHandler.create(context, payload)
                    handler?.execute()
                }
            } catch (ignore: JSONException) {
            }
        }

        @JvmStatic
        fun isTorrerioMessage(messageData: Map<String, String>): Boolean {
            val bundle = this.toBundle(messageData)
            // A message counts as the SDK's only when its vlx entry is present and non-empty.
            return !TextUtils.isEmpty(bundle.getString("vlx"))
        }

        @JvmStatic
        fun handleNewFCMToken(context: Context, token: String) {
            NetworkStateNotifier.notifyServerOfTokenUpdate(context, token)
        }

        private fun toBundle(data: Map<String, String>): Bundle {
            val bundle = Bundle()
            for ((key, value) in data) {
                bundle.putString(key, value)
            }
            return bundle
        }
    }

    /**
     * Set by initialize before any instance method runs; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var options: TorrerioOptions

    /**
     * The listener hears completion before the service start is requested.
     */
    private fun notifyAndStartService() {
        options.listener?.onCompleted()
        SdkScheduler.getInstance().startService(context, options.priority, options.licenseKey)
    }

    private fun checkPermissionsThenStart() {
        //now let's see if user has enabled us to ask permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A read failure counts as false, which leads to the permission activity.
            val neverAskPermission: Boolean = try {
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("neverAskPermission", false)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            // With neverAskPermission set, the service starts here. Otherwise DataUsageActivity
            // asks for the permissions and starts the service itself when it finishes.
            if (neverAskPermission) {
                notifyAndStartService()
            } else {
                //first we'll have to redirect user to activity to ask permission BUT not for
                //the purpose of showing dialog since it's not relevant
                startDataUsageActivity(context, false)
            }
        } else {
            notifyAndStartService()
        }
    }

    private fun startDataUsageActivity(ctx: Context, showDialog: Boolean) {
        val intent: Intent = Intent(ctx, DataUsageActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK is needed because ctx is the stored context, which need not be an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // These keys match what DataUsageActivity.onCreate reads; showDialog false there means
        // permissions only.
        val bundle: Bundle = Bundle()
        bundle.putBoolean("showDialog", showDialog)
        bundle.putParcelable("vlxOptions", options)
        intent.putExtra("vlx_bundle", bundle)
        ctx.startActivity(intent)
    }
}

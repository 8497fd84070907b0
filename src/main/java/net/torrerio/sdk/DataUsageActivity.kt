/*
 * Runs the consent and runtime-permission step that sits between SDK initialization and starting
 * the background service. onCreate reads the launch bundle. When a dialog is requested and has
 * both a title and a message, it shows a non-cancelable AlertDialog whose buttons are wired to
 * PermissionAcceptListener and DeclineClickListener. Otherwise it goes straight to
 * requestPermissionsIfNeeded. That method skips permissions already granted or recorded in default
 * shared preferences and requests the rest, and onRequestPermissionsResult records the grants.
 * finishWithResult closes the flow: it reports to the options listener, starts the service through
 * SdkScheduler when options are present, and finishes the activity.
 */
package net.torrerio.sdk

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.method.ScrollingMovementMethod
import android.text.util.Linkify
import android.util.TypedValue
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import app.sync.DataUsageManager
import app.sync.IoScope

class DataUsageActivity: Activity(), ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Set true here only when the dialog is skipped for lack of text. finishWithResult treats
     * consent as given only when this and showDialog are both true.
     */
    internal var dataUsageAccepted = false
    private var options: TorrerioOptions? = null
    /**
     * Copied from the launch bundle in onCreate. False means the activity was opened only to ask
     * for permissions.
     */
    private var showDialog = false

    /**
     * Skips all prompting when the neverAskPermission preference is true. A true preference under
     * a permission's own name counts as handled, so that permission is not requested again even if
     * it is not currently granted. A granted permission gets that flag written. Example: phone
     * state is granted and coarse location is neither granted nor stored, so only coarse location
     * is requested and the answer arrives in onRequestPermissionsResult. If both are granted or
     * stored, finishWithResult runs at once.
     */
    fun requestPermissionsIfNeeded(activity: Activity, permissions: Array<String>, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var neverAskPermission = false
            try {
                // A failure reading the preference is printed and counts as false, so the prompt
                // goes ahead.
                neverAskPermission = PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("neverAskPermission", false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (neverAskPermission) {
                finishWithResult()
            } else {
                val notGrantedPermissions = ArrayList<String>(permissions.size)
                for (permission in permissions) {
                    var permissionHandled = false
                    try {
                        permissionHandled = PreferenceManager.getDefaultSharedPreferences(this)
                                .getBoolean(permission, false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // check all needed permissions
                    // let's see which ones are granted
                    if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED && !permissionHandled) {
                        notGrantedPermissions.add(permission)
                    } else {
                        // remember the permission as already handled
                        try {
                            PreferenceManager.getDefaultSharedPreferences(this).edit()
                                    .putBoolean(permission, true).apply()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                val permissionsToRequest = notGrantedPermissions.toTypedArray()
                if (permissionsToRequest.isNotEmpty()) {
                    ActivityCompat.requestPermissions(activity, permissionsToRequest, requestCode)
                } else {
                    // nothing left to ask for
                    finishWithResult()
                }
            }
        } else {
            // Below M there are no runtime prompts. ActivityCompat reports the current grant state
            // back through onRequestPermissionsResult, which this class implements, so the
            // activity still finishes there.
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }
    }

    /**
     * Does nothing without options. Any exception from the listener or the scheduler is swallowed
     * so finishWithResult still reaches finish().
     */
    private fun completeAndStartService() {
        try {
            val sdkOptions = options
            if (sdkOptions != null) {
                val listener = sdkOptions.listener
                listener?.onCompleted()
                SdkScheduler.getInstance().startService(applicationContext, sdkOptions.priority, sdkOptions.licenseKey)
            }
        } catch (ignored: Exception) {
        }
    }

    private fun finishWithResult() {
        // Consent is recorded only for a run where the dialog was shown and accepted. The service
        // is started on both branches, and in a permission-only run nothing is written to
        // SdkPreferences.
        if (showDialog && dataUsageAccepted) {
            //user has accepted
            SdkPreferences.getInstance().setDataUsagePageShown(applicationContext, true)
            SdkPreferences.getInstance().setServiceDisabled(applicationContext, false)
            val listener = options?.listener
            listener?.onDataUsageResult(true)
            completeAndStartService()
        } else {
            completeAndStartService()
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = arrayOf("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION")
        // first we have to ask for perms
        val bundle = intent.getBundleExtra("vlx_bundle")!!
        showDialog = bundle.getBoolean("showDialog", false)
        val opts: TorrerioOptions? = bundle.getParcelable("vlxOptions")
        options = opts
        if (showDialog) {
            // When showDialog is set, options must be present in the bundle.
            val dialogTitle: String? = opts!!.dialogTitle
            val dialogMessage = opts.dialogMessage
            var posButton = opts.dialogPositive
            var negButton = opts.dialogNegative
            // A missing title or message means no dialog is shown. Data usage is reported as
            // accepted, the acceptance flag is set, and the flow continues straight to the
            // permission step.
            if (dialogTitle.isNullOrEmpty() || dialogMessage.isNullOrEmpty()) {
                DataUsageManager.sendDataUsageStatus(applicationContext, null, true, true, IoScope.getScope())
                dataUsageAccepted = true
                requestPermissionsIfNeeded(this, permissions, REQUEST_CODE)
                return
            } else {
                //custom dialog
                val customTypeFacePath = opts.dialogTypeFace
                //display permission dialog
                val dialogBuilder = AlertDialog.Builder(this)
                dialogBuilder.setTitle(dialogTitle)
                dialogBuilder.setCancelable(false)
                // Converts 10 dp horizontal and 16 dp vertical padding to pixels; at a density of
                // 2.0 these become 20 px and 32 px.
                val paddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F,
                        resources.displayMetrics).toInt()
                val paddingTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F,
                        resources.displayMetrics).toInt()
                val tv = TextView(this)
                // Links in the message become clickable, and long text scrolls inside the
                // TextView.
                tv.autoLinkMask = Linkify.ALL
                tv.linksClickable = true
                tv.movementMethod = ScrollingMovementMethod()

                tv.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop)
                tv.text = dialogMessage
                dialogBuilder.setView(tv)
                // Both labels are replaced if either one is missing. getIdentifier returns 0 for
                // an unknown name, and getString(0) then throws, which falls back to the platform
                // OK and Cancel strings.
                if (posButton.isNullOrEmpty() || negButton.isNullOrEmpty()) {
                    try {
                        //get default android dialog labels
                        val systemResources: Resources = Resources.getSystem()
                        val acceptId: Int = systemResources.getIdentifier("accept", "string", "android")
                        posButton = resources.getString(acceptId)

                        val declineId: Int = systemResources.getIdentifier("decline", "string", "android")
                        negButton = resources.getString(declineId)
                    } catch (ignored: Exception) {
                        posButton = resources.getString(android.R.string.ok)
                        negButton = resources.getString(android.R.string.cancel)
                    }
                }
                dialogBuilder.setPositiveButton(posButton, PermissionAcceptListener(this, this, permissions, REQUEST_CODE))
                dialogBuilder.setNegativeButton(negButton, DeclineClickListener(this))
                val dialog = dialogBuilder.create()
                dialog.show()

                // Fonts are changed only after show(), because the dialog's views exist from then
                // on. If a view is missing, its assertion throws and is caught. Views styled
                // before that point keep the custom font, and the rest keep the default one.
                if (customTypeFacePath != null) {
                    try {
                        val message: TextView? = dialog.findViewById(android.R.id.message)
                        val title: TextView? = dialog
                                .findViewById(resources.getIdentifier("alertTitle", "id", "android"))
                        val positiveButton: Button? = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        val negativeButton: Button? = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)

                        val typeFace: Typeface = Typeface.createFromAsset(assets, customTypeFacePath)
                        title!!.setTypeface(typeFace)
                        message!!.setTypeface(typeFace)
                        positiveButton!!.setTypeface(typeFace)
                        negativeButton!!.setTypeface(typeFace)
                    } catch (ignored: Exception) {
                        ignored.printStackTrace()
                    }
                }
            }
        } else {
            requestPermissionsIfNeeded(this, permissions, REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only REQUEST_CODE is handled. Denied permissions are not stored, so they are asked
        // for again next time. The activity finishes whatever the results.
        if (requestCode == REQUEST_CODE) {
            // process permissions
            for (i in permissions.indices) {
                // check all result
                // let's see which ones are granted
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // Recording the grant lets requestPermissionsIfNeeded treat this permission as
                    // handled on later runs.
                    try {
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putBoolean(permissions[i], true).apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            finishWithResult()
        }
    }

    companion object {
        private const val REQUEST_CODE = 123

        @JvmStatic
        fun syncDataUsage(activity: DataUsageActivity, isEnabled: Boolean) {
            val context: Context = activity.applicationContext
            DataUsageManager.sendDataUsageStatus(context, null, isEnabled, true, IoScope.getScope())
        }

        @JvmStatic
        fun declineDataUsage(activity: DataUsageActivity) {
            SdkPreferences.getInstance().setServiceDisabled(activity.applicationContext, true)
            SdkPreferences.getInstance().setDataUsagePageShown(activity.applicationContext, true)
            val opts = activity.options ?: return
            val listener = opts.listener
            if (listener != null) {
                listener.onDataUsageResult(false)
                listener.onCompleted()
            }
        }
    }


}

/*
 * Headless fragment that carries out one permission request at a time for PermissionRequestQueue
 * and returns the outcome through the queue's callback. A single-element array holding the
 * all-files-access settings action opens that settings screen on Android R and later; any other
 * array goes through the runtime permission dialog. The requested flag defers work until onCreate,
 * so permissions passed before the fragment is created are replayed then. Results from the dialog
 * and the settings screen are rechecked against the current grant state rather than read from the
 * returned data.
 */
package com.quaralia.core.permission

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import com.quaralia.core.util.common.AppInfoUtils
import com.quaralia.core.device.PermissionUtil

class PermissionFragment : Fragment() {
    /**
     * Kept so onCreate and onRequestPermissionsResult can use the set after the request is issued.
     */
    private var permissions: Array<String>? = null
    private var requested = false
    private val allFilesRequestCode = 2
    /**
     * Hands the outcome to the queue's pending callback, then clears it.
     */
    fun deliverResult(granted: Boolean) {
        PermissionRequestQueue.callback?.invoke(granted)
        PermissionRequestQueue.callback = null
    }

    fun checkAndRequest(newPermissions: Array<String>?) {
        permissions = newPermissions
        // Before onCreate this only stores the array; a null array does nothing.
        if (permissions != null && requested) {
            if (permissions!!.size == 1 && permissions!![0] == Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION) {
                // Both the app's target SDK and the device must be R or later; otherwise the
                // request reports false.
                if (AppInfoUtils.getTargetSdkVersion() >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    requestAllFilesAccess()
                } else {
                    deliverResult(false)
                }
            } else {
                val hasPermissions = PermissionUtil.hasPermissions(context, permissions!!)
                if (hasPermissions) {
                    deliverResult(true)
                } else {
                    // Request code 1 is the one matched in onRequestPermissionsResult.
                    requestPermissions(permissions!!, 1)
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    fun requestAllFilesAccess() {
        // When access is already granted, true is reported without showing the settings screen.
        if (!Environment.isExternalStorageManager()) {
            val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
            intent.data = Uri.parse("package:${AppInfoUtils.packageName(context)}")
            startActivityForResult(intent, allFilesRequestCode)
        } else {
            deliverResult(true)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == allFilesRequestCode) {
            deliverResult(
                if (AppInfoUtils.getTargetSdkVersion() >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Environment.isExternalStorageManager()
                } else {
                    false
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retained so the stored permissions and requested flag survive configuration changes.
        retainInstance = true
        if (!requested) {
            requested = true
            checkAndRequest(permissions)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        requestedPermissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults)
        when (requestCode) {
            1 -> {
                // Rechecks every stored permission, so a partial grant reports false.
                val hasPermissions = PermissionUtil.hasPermissions(context, permissions)
                if (!hasPermissions) {
                    deliverResult(false)
                } else {
                    deliverResult(true)
                }
            }
        }
    }

}

/*
 * Serializes permission requests from any page through one headless PermissionFragment per
 * fragment manager. enqueueRequest appends to a FIFO and starts processing only when idle.
 * processQueue hands the head to the fragment; when its result arrives it removes that entry, runs
 * the caller's callback, then moves to the next entry. The requesting flag stays true until the
 * queue drains, so later requests wait their turn.
 */
package com.quaralia.core.permission

import android.os.Build
import android.provider.Settings
import android.support.v4.app.FragmentManager
import com.quaralia.core.util.common.AppInfoUtils
import com.quaralia.core.device.PermissionUtil

/**
 *describe：申请权限，使用单例避免不同页面的Fragment重复申请权限
 */
object PermissionRequestQueue {
    @JvmField val instance = this // the name the Java callers use

    /**
     * FIFO of pending requests, each with the fragment manager of the page that asked. The head
     * stays queued until its result arrives.
     */
    private val queue = ArrayList<Triple<FragmentManager, Array<String>, (Boolean) -> Unit>>()
    private var requesting = false

    /**
     * Result hook for the request in flight; PermissionFragment invokes it once the outcome is
     * known.
     */
    var callback: ((Boolean) -> Unit)? = null

    private fun findHolderFragment(
        fragmentManager: FragmentManager,
    ): PermissionFragment? {
        // The fixed tag lets each fragment manager reuse one holder fragment.
        return fragmentManager.findFragmentByTag("PermissionHolderFragment") as PermissionFragment?
    }

    private fun getOrCreateHolderFragment(
        fragmentManager: FragmentManager,
    ): PermissionFragment {
        var fragment = findHolderFragment(fragmentManager)
        if (null == fragment) {
            fragment = PermissionFragment()
            // commitNow attaches the fragment, running its onCreate with no permissions yet,
            // before checkAndRequest is called on it.
            fragmentManager.beginTransaction()
                .add(fragment,  "PermissionHolderFragment")
                .commitNow()
        }
        return fragment
    }

    private fun dispatchRequest(
        fragmentManager: FragmentManager,
        permissions: Array<String>,
        callback: ((Boolean) -> Unit)?,
    ) {
        this.callback = callback
        getOrCreateHolderFragment(fragmentManager).checkAndRequest(permissions)
    }

    private fun processQueue() {
        if (queue.isNotEmpty()) {
            val request = queue[0]
            dispatchRequest(request.first, request.second) {
                queue.remove(request)
                // The caller's callback runs before the next request is dispatched.
                request.third.invoke(it)
                processQueue()
            }
        } else {
            // Queue drained; the next enqueueRequest starts processing again.
            requesting = false
        }
    }

    /**
     * 请求文件读写权限
     */
    fun requestStoragePermission(fragmentManager: FragmentManager,callback: (Boolean) -> Unit) {
        // With target and device both at R or later, storage access means the all-files setting,
        // passed as a one-element array that PermissionFragment recognizes.
        if (AppInfoUtils.getTargetSdkVersion() >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
             enqueueRequest(
                 fragmentManager,
                arrayOf(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION),
                 callback
             )
        } else {
            val permissions = PermissionUtil.STORAGE_PERMISSIONS
            enqueueRequest(fragmentManager, permissions, callback)
        }
    }

    fun enqueueRequest(
        fragmentManager: FragmentManager,
        permissons: Array<String>,
        callback: (Boolean) -> Unit
    ) {
        queue.add(Triple(fragmentManager, permissons, callback))
        if (!requesting) {
            requesting = true
            processQueue()
        }
    }

}

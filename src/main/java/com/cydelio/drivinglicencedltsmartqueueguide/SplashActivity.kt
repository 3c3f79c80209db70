/*
 * Shows a splash screen that waits 1.5 seconds and then opens AppListActivity, but first checks
 * for write access to external storage. start asks isNeedGrantPermission whether a request is
 * pending. If none is, a main-thread coroutine delays and navigates; otherwise navigation waits
 * for onRequestPermissionsResult with request code 1001. When the system says a rationale should
 * be shown, a MaterialDialog built by createFullDialog explains the request first, and its cancel
 * button closes the screen. The coroutine scope lives with the activity and is cancelled in
 * onDestroy, so a pending delayed navigation does not fire after that.
 */
package com.cydelio.drivinglicencedltsmartqueueguide

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.cydelio.drivinglicencedltsmartqueueguide.common.base.DataBindingActivity
import com.cydelio.drivinglicencedltsmartqueueguide.databinding.ActivitySplashBinding
import com.cydelio.music_player.task.IDBCallback
import com.cydelio.music_player.utils.IOUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : DataBindingActivity<ActivitySplashBinding>() {
    /**
     * Bound to the main dispatcher because startActivity and finish run inside its coroutines.
     */
    private val activityScope = CoroutineScope(Dispatchers.Main)

    override fun layoutId() = R.layout.activity_splash

    override fun start() {
        // When a request is pending, navigation is left to onRequestPermissionsResult, so nothing
        // is launched here.
        if (!isNeedGrantPermission()) {
            activityScope.launch {
                delay(1500)
                navigateToNextPage(AppListActivity())
                finish()
            }
        }
    }

    override fun onDestroy() {
        activityScope.cancel()
        super.onDestroy()
    }

    private fun navigateToNextPage(targetActivity: AppCompatActivity) {
        // Only the class of the passed instance is used to build the intent.
        val intent = Intent(this, targetActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Returns true only when a permission request or a rationale dialog has just been started. It
     * returns false when the permission is already held, when hasMarsallow reports false, or when
     * any exception is thrown, so an error lets the splash continue as if access were granted.
     */
    private fun isNeedGrantPermission(): Boolean {
        try {
            if (IOUtils.hasMarsallow() && ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    val mess = String.format(
                        getString(R.string.format_request_permision),
                        getString(R.string.app_name)
                    )
                    // Grant requests both WRITE_EXTERNAL_STORAGE and WRITE_SETTINGS under code
                    // 1001, while Cancel finishes the activity without asking.
                    showFullDialog(R.string.title_confirm, mess, R.string.title_grant,
                        R.string.title_cancel, {
                            ActivityCompat.requestPermissions(
                                this, arrayOf(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_SETTINGS
                                ), 1001
                            )
                        }, {
                            finish()
                        })
                } else {
                    ActivityCompat.requestPermissions(
                        this, arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), 1001
                    )
                }
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1001) {
            try {
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in both
                // request arrays, so a WRITE_SETTINGS result does not affect navigation. An empty
                // result array counts as denied.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    activityScope.launch {
                        delay(1500)
                        navigateToNextPage(AppListActivity())
                        finish()
                    }
                } else {
                    showToast(R.string.info_permission_denied)
                    finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast(R.string.info_permission_denied)
                finish()
            }
        }
    }

    private fun showToast(resId: Int) {
        showToast(getString(resId))
    }

    private fun showToast(message: String) {
        val toast = Toast.makeText(
            this@SplashActivity,
            message,
            Toast.LENGTH_SHORT
        )
        // Centers the toast on screen instead of using the default position.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    override fun getToolBar(): Toolbar? {
        return null
    }

    /**
     * Takes the message as a string resource and passes no negative callback, so the negative
     * button only dismisses the dialog.
     */
    fun showFullDialog(
        titleId: Int,
        message: Int,
        idPositive: Int,
        idNegative: Int,
        mDBCallback: IDBCallback?
    ) {
        val dialog = createFullDialog(
            -1,
            titleId, idPositive, idNegative, getString(message), mDBCallback, null
        )
        dialog?.show()
    }

    fun showFullDialog(
        titleId: Int,
        message: String?,
        idPositive: Int,
        idNegative: Int,
        mDBCallback: IDBCallback?,
        mNegativeCallback: IDBCallback?
    ) {
        val dialog = createFullDialog(
            -1,
            titleId, idPositive, idNegative, message, mDBCallback, mNegativeCallback
        )
        dialog?.show()
    }

    /**
     * An iconId of -1 leaves the dialog without an icon. messageId must not be null, because the
     * !! throws NullPointerException otherwise. autoDismiss closes the dialog on either button,
     * and a null callback leaves just that dismissal.
     */
    fun createFullDialog(
        iconId: Int,
        mTitleId: Int,
        mYesId: Int,
        mNoId: Int,
        messageId: String?,
        mCallback: IDBCallback?,
        mNeCallback: IDBCallback?
    ): MaterialDialog? {
        val builder = MaterialDialog.Builder(this)
        builder.backgroundColor(resources.getColor(R.color.white))
        builder.title(mTitleId)
        if (iconId != -1) {
            builder.iconRes(iconId)
        }
        builder.titleColor(resources.getColor(R.color.black_text))
        builder.content(messageId!!)
        builder.contentColor(resources.getColor(R.color.black_text))
        builder.positiveColor(resources.getColor(R.color.main_color))
        builder.negativeColor(resources.getColor(R.color.black_secondary_text))
        builder.negativeText(mNoId)
        builder.positiveText(mYesId)
        builder.autoDismiss(true)
        // The positive and negative buttons each run their own IDBCallback through onAction.
        builder.callback(object : MaterialDialog.ButtonCallback() {
            override fun onPositive(dialog: MaterialDialog) {
                super.onPositive(dialog)
                mCallback?.onAction()
            }

            override fun onNegative(dialog: MaterialDialog) {
                super.onNegative(dialog)
                mNeCallback?.onAction()
            }
        })
        return builder.build()
    }
}

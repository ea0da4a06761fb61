/*
 * Runs a permission request flow for a list of Android runtime permissions and reports the outcome
 * through a promise held in the companion object. startSelf stores a fresh promise and launches
 * the activity with the keys, optional per-permission texts and a guide flag. onCreate reads these
 * and resolves at once if every permission is already held. Otherwise it shows an explanation
 * dialog and then requests the permissions one at a time through the launcher. A denial either
 * rejects, or offers the app's settings page, after which onResume rechecks and settles the
 * promise; every path that settles it also finishes the activity.
 */
package com.ralledor.sdk.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.sdk.R

class PermissionActivity : BaseActivity() {
    /**
     * Permission being requested now; it starts at permissionKeys[0] and moves forward with
     * currentPermissionNumber after each grant.
     */
    private var currentPermissionKey = ""
    private lateinit var permissionKeys: Array<String>
    private lateinit var contents: Array<String>
    private var requestPermissionLauncher: ActivityResultLauncher<String>? = null
    /**
     * Index of currentPermissionKey in permissionKeys; once it reaches the array size, every key
     * has been granted in turn.
     */
    private var currentPermissionNumber = 0
    /**
     * Set only when the user is sent to the settings page, so onResume settles the promise on
     * return; cleared in onCreate so the first resume after creation does nothing.
     */
    private var isResumeCheck = false

    companion object {
        /**
         * Shared by the class rather than held per instance: each startSelf call replaces it, and
         * the running activity settles whichever promise was stored last.
         */
        private lateinit var activityPromise: Promise<Unit>
        const val PERMISSION_KEYS = "permission_key"
        const val PERMISSION_CONTENTS = "permission_content"

        // 是否进入需要授权app详情页
        const val PERMISSION_GUIDE = "permission_guide"

        /**
         * An empty key list returns an already rejected promise and starts nothing. contents is
         * matched to permissionKeys by index, and isGuide decides whether a hard denial offers the
         * settings page.
         */
        fun startSelf(
            activity: Activity,
            permissionKeys: Array<String>,
            contents: Array<String> = arrayOf(),
            isGuide: Boolean = true
        ): PromiseInterface<Unit> {
            if (permissionKeys.isEmpty()) {
                return Promise.rejectedPromise(Throwable("permissionKeys is null"))
            }
            // Assigned before startActivity, because onCreate of the new activity reads this
            // promise and may settle it.
            Companion.activityPromise = Promise()
            activity.startActivity(
                Intent(
                    activity,
                    PermissionActivity::class.java
                ).putExtra(PERMISSION_KEYS, permissionKeys)
                    .putExtra(PERMISSION_CONTENTS, contents).putExtra(PERMISSION_GUIDE, isGuide)
            )
            return Companion.activityPromise
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isResumeCheck = false
        permissionKeys = intent.getStringArrayExtra(PERMISSION_KEYS)
        contents = intent.getStringArrayExtra(PERMISSION_CONTENTS)
        if (permissionKeys.isEmpty()) {
            activityPromise.reject(Throwable("permissionKeys is null"))
            finish()
        } else {
            // Requests start with the first key; each later key is requested only after the one
            // before it is granted.
            currentPermissionKey = permissionKeys[0]
            currentPermissionNumber = 0
        }

        // Registered during onCreate, as the result API requires. Example with keys [CAMERA,
        // RECORD_AUDIO]: the first grant moves the index to 1 and launches RECORD_AUDIO, and the
        // second grant makes the index 2, equal to the size, so the promise resolves.
        requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted) {
                    // Permission is granted; request the next one or finish.
                    currentPermissionNumber++
                    if (currentPermissionNumber < permissionKeys.size) {
                        currentPermissionKey = permissionKeys[currentPermissionNumber]
                        requestPermissionLauncher?.launch(currentPermissionKey)
                    } else {
                        activityPromise.resolve(Unit)
                        finish()
                    }
                } else {
                    // After a denial, a false rationale means the system will not show its prompt
                    // again for this permission, so only the settings page can grant it.
                    if (!shouldShowRequestPermissionRationale(currentPermissionKey)) {
                        // 第一次直接拒绝 没法在弹dialog 应该跳转到应用设置页面处理
                        if (intent.getBooleanExtra(PERMISSION_GUIDE, true)) {
                            // Names the denied permission in the text; the left button rejects,
                            // and the right button opens settings and leaves the promise pending.
                            showDialog(
                                getString(R.string.permission_notice),
                                handleText(
                                    getPermissionName(currentPermissionKey),
                                    getString(R.string.permission_description)
                                ),
                                getString(R.string.permission_confirm),
                                getString(R.string.permission_auth),
                                {
                                    it.dismiss()
                                    activityPromise.reject(Throwable())
                                    finish()
                                }, {
                                    it.dismiss()
                                    // 从设置页返回后在onResume中重新检测权限
                                    isResumeCheck = true
                                    // Opens this app's details page in system settings; the result
                                    // is read in onResume when the user comes back.
                                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    val uri: Uri = Uri.parse("package:$packageName")
                                    intent.data = uri
                                    startActivity(intent)
                                })
                        } else {
                            activityPromise.reject(Throwable())
                            finish()
                        }
                    } else {
                        // 用户选择了拒绝权限，直接返回拒绝
                        activityPromise.reject(Throwable())
                        finish()
                    }
                }
            }
        // If every key is already held, both dialogs and system prompts are skipped.
        if (checkPermissions()) {
            activityPromise.resolve(Unit)
            finish()
        } else {
            // Several keys get a general title; a single key gets a title with that permission's
            // name filled in by handleText.
            var message = getString(R.string.permission_instructions_android)
            if (permissionKeys.size == 1) {
                message = handleText(
                    getPermissionName(currentPermissionKey),
                    getString(R.string.permission_instructions)
                )
            }
            // Shown before any system prompt: cancel rejects, and confirm starts the request chain
            // at currentPermissionKey.
            showDialog(
                message,
                permissionInstruction,
                getString(R.string.cancel),
                getString(R.string.permission_confirm),
                {
                    it.dismiss()
                    activityPromise.reject(Throwable())
                    finish()
                }, {
                    it.dismiss()
                    requestPermissionLauncher?.launch(currentPermissionKey)
                })
        }
    }

    override fun onResume() {
        super.onResume()
        // Rechecks every key, not only the one that was denied, so the promise resolves only if
        // all of them are now held.
        if (isResumeCheck) {
            if (checkPermissions()) {
                activityPromise.resolve(Unit)
            } else {
                activityPromise.reject(Throwable())
            }
            finish()
        }
    }

    /**
     * Builds the dialog body with one line per key. A non-empty caller text at the same index
     * wins; otherwise one of five built-in texts is used. For keys [CAMERA, X, Y] with no
     * contents, this gives the camera line plus one generic line.
     */
    private val permissionInstruction: String
        get() {
            var instructions = ""
            for (i in permissionKeys.indices) {
                // 如果每个权限都有传入说明，则合并显示
                if (i < contents.size && contents[i].isNotEmpty()) {
                    instructions = "$instructions${contents[i]}\n"
                } else {
                    when (permissionKeys[i]) {
                        Manifest.permission.RECORD_AUDIO -> {
                            instructions =
                                "$instructions${getString(R.string.permission_record_audio_instructions)}\n"
                        }

                        Manifest.permission.CAMERA -> {
                            instructions =
                                "$instructions${getString(R.string.permission_camera_instructions)}\n"
                        }

                        Manifest.permission.CAPTURE_AUDIO_OUTPUT -> {
                            instructions =
                                "$instructions${getString(R.string.permission_capture_audio_instructions)}\n"
                        }

                        Manifest.permission.READ_EXTERNAL_STORAGE -> {
                            instructions =
                                "$instructions${getString(R.string.permission_read_external_instructions)}\n"
                        }

                        Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                            instructions =
                                "$instructions${getString(R.string.permission_wirte_external_instructions)}\n"
                        }

                        else -> {
                            // Unknown permissions share one generic line, added only once however
                            // many of them there are.
                            if (!instructions.contains(getString(R.string.permission_other_instructions))) {
                                instructions =
                                    "$instructions${getString(R.string.permission_other_instructions)}\n"
                            }
                        }
                    }
                }
            }
            return instructions
        }

    /**
     * 检测权限
     *
     */
    private fun checkPermissions(): Boolean {
        // Returns false at the first key reported as denied; an empty array gives true.
        for (permissionKey in permissionKeys) {
            if (ContextCompat.checkSelfPermission(
                    this, permissionKey
                ) == PackageManager.PERMISSION_DENIED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Display names exist for five permissions only; any other key gives an empty string, so the
     * marker in the text is replaced with nothing.
     */
    private fun getPermissionName(permissionKey: String): String {
        return when (permissionKey) {
            Manifest.permission.RECORD_AUDIO -> {
                getString(R.string.permission_record_audio)
            }

            Manifest.permission.CAMERA -> {
                getString(R.string.permission_camera)
            }

            Manifest.permission.CAPTURE_AUDIO_OUTPUT -> {
                getString(R.string.permission_capture_audio)
            }

            Manifest.permission.READ_EXTERNAL_STORAGE -> {
                getString(R.string.permission_read_external)
            }

            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                getString(R.string.permission_wirte_external)
            }

            else -> ""
        }
    }

    /**
     * 文本修改
     *
     * @param permission
     * @param content
     * @return
     */
    private fun handleText(permission: String, content: String): String {
        // Replaces every literal $mark$ in the content; the backslashes stop Kotlin from treating
        // it as a string template.
        return content.replace("\$mark\$", permission)
    }

    private fun showDialog(
        title: String,
        content: String,
        left: String,
        right: String,
        onLeftClick: ((AlertDialog) -> Unit)?,
        onRightClick: ((AlertDialog) -> Unit)?
    ) {
        val builder = AlertDialog.Builder(this)
        // Together with setCanceledOnTouchOutside(false), this means the dialog can only be left
        // through its two buttons.
        builder.setCancelable(false)
        val dialog = builder.create()
        // Inflated with no parent, then set as the dialog's whole view with zero spacing.
        val view = LayoutInflater.from(this).inflate(R.layout.permission, null, false)
        val titleView = view.findViewById<TextView>(R.id.permission_title)
        titleView.text = title
        val contentView = view.findViewById<TextView>(R.id.permission_content)
        contentView.text = content

        val cancelBtn = view.findViewById<AppCompatButton>(R.id.permission_cancel)
        cancelBtn.text = left
        // The buttons don't dismiss the dialog themselves; each callback gets the dialog and must
        // dismiss it, as every callback in this class does.
        cancelBtn.setOnClickListener {
            onLeftClick?.invoke(dialog)
        }
        val agreeBtn = view.findViewById<AppCompatButton>(R.id.permission_agree)
        agreeBtn.text = right
        agreeBtn.setOnClickListener {
            onRightClick?.invoke(dialog)
        }

        // A transparent window background lets the inflated layout supply the dialog's visible
        // background.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setView(view, 0, 0, 0, 0)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}

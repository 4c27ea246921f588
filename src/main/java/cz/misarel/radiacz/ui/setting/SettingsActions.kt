/*
 * Helpers the settings screen calls to compose feedback e-mails, open links, confirm logout, start
 * login and switch personalised ads. The logout and ads helpers report their change through
 * LogIn's LiveData.
 */
package cz.misarel.radiacz.ui.setting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AlertDialog
import cz.misarel.radiacz.BuildConfig
import cz.misarel.radiacz.R
import cz.misarel.radiacz.ui.SignUpActivity
import cz.misarel.radiacz.ui.helper.LogIn

/**
 * An e-mail whose body ends with the device and app information, for error reports.
 */
fun sendFeedbackWithInfo(activity: Activity, address: String, subject: String, text: String) {
    // The appended block puts the OS version, app version and the device's brand, model and maker
    // below the user's text.
    val info = "\n\n-----------------------------\nPlease don't remove this information\n Device OS: Android \n" +
            " Device OS version: ${Build.VERSION.RELEASE}\n App Version: ${BuildConfig.VERSION_NAME}\n" +
            " Device Brand: ${Build.BRAND}\n Device Model: ${Build.MODEL}\n Device Manufacturer: ${Build.MANUFACTURER}"
    sendFeedback(activity, address, subject, text + info)
}

fun sendFeedback(activity: Activity, address: String, subject: String, text: String) {
    val intent = Intent(Intent.ACTION_SEND)
    // The rfc822 type narrows the chooser to e-mail apps, and createChooser shows the chooser each
    // time rather than a remembered default.
    intent.type = "message/rfc822"
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    intent.putExtra(Intent.EXTRA_TEXT, text)
    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.choose_email)))
}

fun openBrowser(activity: Activity, url: String) {
    // If no app handles the URL, startActivity throws ActivityNotFoundException.
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/**
 * The logout confirmation. Confirming logs out; MainActivity then clears the saved login.
 */
fun showWarning(activity: Activity, message: String, confirm: String, cancel: String) {
    AlertDialog.Builder(activity).setMessage(message)
        .setPositiveButton(confirm) { _, _ ->
            LogIn.logOut()
            // postValue hands the change to observers on the main thread after this dialog
            // callback returns.
            LogIn.logOutLiveData.postValue(true)
        }
        .setNegativeButton(cancel) { _, _ -> }
        .show()
}

/**
 * Starts the login path; SignUpActivity closes itself once logged in.
 */
fun doLogin(activity: Activity) {
    activity.startActivity(Intent(activity, SignUpActivity::class.java))
}

fun setPersonalizedReklam(state: Boolean, activity: Activity) {
    // The choice is stored through LogIn first and then posted, so observers see the same value
    // that was kept.
    LogIn.personReklam(state)
    LogIn.personalizedReklamaLiveData.postValue(state)
}

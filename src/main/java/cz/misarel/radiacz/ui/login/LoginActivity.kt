/*
 * Sends the typed e-mail and password, together with the app's client fields, as a login POST, and
 * shows a spinner until RadiaJSON calls back. On success it saves the credentials and closes. Any
 * failure, whether from the request or from parsing, ends in the same alert.
 */
package cz.misarel.radiacz.ui.login

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import cz.misarel.radiacz.R
import cz.misarel.radiacz.ui.helper.LogIn
import cz.misarel.radiacz.ui.helper.RadiaJSON
import cz.misarel.radiacz.ui.helper.StoredData

/**
 * Logs in with e-mail and password through the same request and parsing as the automatic login in
 * SplashActivity, and keeps the credentials for the next start.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var loading: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Devices whose resources set portrait_only are held in portrait.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_login)
        loading = findViewById(R.id.loading)
        val username = findViewById<EditText>(R.id.username)
        val password = findViewById<EditText>(R.id.password)

        findViewById<Button>(R.id.login).setOnClickListener {
            logIn(username.text.toString(), password.text.toString())
        }
        findViewById<Button>(R.id.button_back).setOnClickListener { finish() }
    }

    fun logIn(username: String, password: String) {
        loading.visibility = View.VISIBLE
        val loginData = HashMap<String, String>()
        loginData["email"] = username
        loginData["password"] = password
        loginData["client_id"] = getString(R.string.client_id)
        loginData["client_secret"] = getString(R.string.client_secret)

        // RadiaJSON calls the first lambda with the response body and the second on a failed
        // request; both paths hide the spinner.
        RadiaJSON().requestPOST(this, "https://radio-portal.example/api/users/login.json", loginData,
            { parseLogin(it, username, password) }, this::loginProblem)
    }

    private fun parseLogin(response: String, username: String, password: String) {
        loading.visibility = View.GONE
        // Credentials are saved only when the response parses and LogIn then reports a login, so a
        // failed attempt leaves the stored login untouched.
        if (LogIn.parseLoginRequest(response) && LogIn.isLogged()) {
            val storedData = StoredData(getSharedPreferences(getString(R.string.preferenced_name), Context.MODE_PRIVATE))
            storedData.loginInfo(username, password)
            storedData.loginIsValid()
            storedData.loginProviderSimple()
            // Posting false tells logOutLiveData's observers that the user is logged in again.
            LogIn.logOutLiveData.postValue(false)
            finish()
        } else {
            loginProblem()
        }
    }

    private fun loginProblem() {
        loading.visibility = View.GONE
        AlertDialog.Builder(this).setMessage(getString(R.string.login_failed_msg))
            .setPositiveButton("OK") { _, _ -> }.show()
    }
}

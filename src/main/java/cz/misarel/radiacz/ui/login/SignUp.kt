/*
 * Runs the account sign-up screen: it checks the entered e-mail and password as the user types,
 * and posts a registration request to the service. Each text change re-validates both fields and
 * posts the result to validregisterLiveData, which enables or disables the register button. A
 * register tap sends a JSON POST through the shared Volley queue. Its response or error is turned
 * into a RegisterInfo and posted to registerLiveData, whose observer hides the progress bar and
 * shows a success or failure dialog.
 */
package cz.misarel.radiacz.ui.login

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import cz.misarel.radiacz.R
import cz.misarel.radiacz.ui.helper.LogIn
import cz.misarel.radiacz.ui.helper.RadiaJSON
import org.json.JSONObject

class SignUp : AppCompatActivity() {

    /**
     * Carries each registration outcome from the Volley callbacks to the observer set up in
     * onCreate. postValue is used, so the value is delivered on the main thread.
     */
    var registerLiveData = MutableLiveData<RegisterInfo>()
    /**
     * Holds the latest result of loginDataChanged, and its observer copies that result into the
     * register button's enabled state.
     */
    var validregisterLiveData = MutableLiveData<Boolean>()

    /**
     * The defaults mean failure with no text, so any path that sets nothing reports a failed
     * registration with an empty message.
     */
    data class RegisterInfo(var isOK: Boolean = false, var message: String = "")

    private lateinit var progressBar: ProgressBar



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The portrait lock applies only when the portrait_only resource for the current
        // configuration is true.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_sign_up2)

        progressBar = findViewById(R.id.loading)

        val tv_username = findViewById<TextView>(R.id.username)
        val tv_password = findViewById<TextView>(R.id.password)
        val btnRegistr = findViewById<TextView>(R.id.register)
        // The terms link opens the terms page through a chooser, so the user picks which app shows
        // it.
        findViewById<TextView>(R.id.tv_gdpr).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://service.example/vseobecne-podminky"))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(Intent.createChooser(intent, getString(R.string.choose_web)))
        }

        btnRegistr.setOnClickListener {
            val username = tv_username.text.toString()
            val password = tv_password.text.toString()

            // The same rules as isUserNameValid and isPasswordValid are checked again here. For
            // example, "abcde" (5 characters) stops the request and "abcdef" (6) lets it through.
            if (isEmailValid(username) && password.length > 5) {
                registerUser(username, password)
            }

        }

        tv_username.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int,
                after: Int
            ) {
            }

            // Both watchers re-check both fields, because a change to either one can flip whether
            // the pair is valid.
            override fun afterTextChanged(editable: Editable?) {
                loginDataChanged(
                    tv_username.text.toString(),
                    tv_password.text.toString()
                )
            }
        })

        tv_password.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                loginDataChanged(
                    tv_username.text.toString(),
                    tv_password.text.toString()
                )
            }
        })

        // The progress bar is hidden for every outcome, success or failure, before the dialog is
        // shown.
        registerLiveData.observe(this, Observer { info ->
            progressBar.visibility = View.GONE
            if (info.isOK) {
                createAccountOK()
            } else {
                createAccountProblem( info.message )
            }
        })

        validregisterLiveData.observe(this, Observer { valid ->
            btnRegistr.isEnabled = valid
        })

        findViewById<Button>(R.id.button_back).setOnClickListener {
            finish()
        }
    }

    fun isEmailValid(email: String): Boolean {
        // An empty string returns false before the pattern is consulted.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun registerUser(username: String, password: String) {
        // The progress bar stays visible until registerLiveData receives a value from one of the
        // two listeners below.
        progressBar.visibility = View.VISIBLE

        val params = JSONObject()
        params.put("email", username)
        params.put("password", password)
        // The client credentials come from string resources and travel in the same JSON body as
        // the user's e-mail and password.
        params.put("client_id", getString(R.string.client_id))
        params.put("client_secret", getString(R.string.client_secret))
        params.put("gdprAgree?", true)


        val postRequest = JsonObjectRequest(
                Request.Method.POST,
                "https://service.example/api/users/register.json",
                params,
                Response.Listener { response ->
                    val info = RegisterInfo()
                    // The response is re-parsed from its string form, and the checks then read the
                    // "success" and optional "error" keys.
                    val jsonObject = JSONObject(response.toString())
                    if (jsonObject.has("success")) {
                        if (jsonObject.getBoolean("success")) {
                            info.isOK = true
                            registerLiveData.postValue(info)
                        } else {
                            info.isOK = false
                            if( jsonObject.has("error")) {
                                // The server's error text becomes the dialog message; without an
                                // "error" key the message stays empty.
                                info.message = jsonObject.getString("error")
                            }
                            registerLiveData.postValue(info)
                        }
                    } else {
                        // An answer without "success" is a failure too, so the progress bar goes.
                        registerLiveData.postValue(info)
                    }
                },
                Response.ErrorListener { error ->
                    Log.d("TAG", "response: " + error.message)
                    // Network and HTTP errors post a failure with an empty message, and the error
                    // text goes only to the debug log.
                    val info = RegisterInfo()
                    info.isOK = false
                    registerLiveData.postValue(info)
                }
        )

        // Registration goes through the app's one request queue.
        RadiaJSON.requestQueue(this).add(postRequest)
    }

    fun logIn(username: String, password: String) {
        // Builds a form map rather than a JSON body and hands it to RadiaJSON.requestPOST, with
        // parseLogin as the success callback and loginProblem as the failure callback.
        val json = RadiaJSON()
        val map = HashMap<String, String>()
        map["email"] = username
        map["password"] = password
        map["client_id"] = getString(R.string.client_id)
        map["client_secret"] = getString(R.string.client_secret)

        json.requestPOST(this, "https://service.example/api/users/login.json", map, this::parseLogin, this::loginProblem)
    }

    fun parseLogin(str: String) {

        // LogIn.parseLoginRequest reports whether the login reply was accepted. A false result
        // shows the login-failed dialog and keeps the screen open; a true result closes the
        // activity.
        if (!LogIn.parseLoginRequest(str)) {
            AlertDialog.Builder(this).setMessage(getString(R.string.login_failed_msg))
                .setPositiveButton("OK") { _, _ -> }.show()
        } else {
            finish()
        }
    }

    fun loginProblem() {
        AlertDialog.Builder(this).setMessage(getString(R.string.login_failed_msg))
            .setPositiveButton("OK") { _, _ -> }.show()
    }

    fun createAccountProblem(msg: String ) {
        AlertDialog.Builder(this).setMessage(msg)
            .setPositiveButton("OK") { _, _ -> }.show()
    }

    fun createAccountOK() {
        // The activity closes only when the user taps OK, so the success message stays visible
        // until it is dismissed.
        AlertDialog.Builder(this).setMessage(getString(R.string.createacc_ok))
            .setPositiveButton("OK") { _, _ -> finish() }.show()
    }

    fun loginDataChanged(username: String, password: String) {
        // True is posted only when both the e-mail and the password pass; any other combination
        // disables the register button.
        if (isUserNameValid(username) && isPasswordValid(password)) {
            validregisterLiveData.postValue(true)
        } else {
            validregisterLiveData.postValue(false)
        }
    }

    // The username must be a valid e-mail address
    private fun isUserNameValid(username: String): Boolean {
        return isEmailValid(username)
    }

    // The password must be longer than five characters
    private fun isPasswordValid(password: String): Boolean {
        return password.length > 5
    }
}

/*
 * Splash screen that resets playback state, loads the radio list on a background thread and then
 * tries to restore an earlier login before opening MainActivity. It tries a live Facebook token
 * first, then the last Google account, then stored credentials, and opens MainActivity at once
 * when none of these exists. Facebook and Google results arrive through the observer on
 * radiaJSON.loginData, and the stored-credential result arrives through the parseLogin callback.
 * Both routes end in showMainActivity. readId stores the advertising ID, or keeps a random UUID
 * when limited ad tracking is on.
 */
package cz.misarel.radiacz

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.auth.api.signin.GoogleSignIn

import cz.misarel.radiacz.service.CountDownState
import cz.misarel.radiacz.service.CountDownStatus
import cz.misarel.radiacz.service.ServiceInfo
import cz.misarel.radiacz.ui.helper.LogIn
import cz.misarel.radiacz.ui.helper.RadiaJSON
import cz.misarel.radiacz.ui.helper.StoredData

import java.util.HashMap
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException

class SplashActivity : AppCompatActivity() {

    lateinit var progressBar : ProgressBar
    lateinit var debugText : TextView
    lateinit var storageData : StoredData

    /**
     * Shared by logInFacebook, logInGoogle and the loginData observer, so only those two logins
     * report through that observer.
     */
    private val radiaJSON : RadiaJSON = RadiaJSON()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The portrait lock comes from a boolean resource and is set before the layout is
        // inflated.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_splashscreen)

        progressBar = findViewById(R.id.progress_Bar)

        // debug text is hidden
        debugText = findViewById(R.id.splashscreen_debug)
        debugText.visibility = View.GONE

        // Stops the player service and posts a RESET countdown with both counts at zero, so
        // nothing from an earlier session carries into this one.
        ServiceInfo.stopPlayerService()
        CountDownState.countDownStatus.postValue(CountDownState.CountDownStateClass(CountDownStatus.RESET,0,0))

        val scope = CoroutineScope(Dispatchers.Main)


        // DownloadData gets its context, list URL and cache file name here, before the coroutine
        // below calls readXml.
        DownloadData.setContext(this)
        DownloadData.setRadioListUrl(resources.getString(R.string.radiolist_url))
        DownloadData.setRadiolistFilename(resources.getString(R.string.radiolist_cache_file_name))

        // Assigned before the coroutine starts because the IO block reads validLogin, username,
        // password and uuid from it.
        storageData = StoredData(getSharedPreferences(resources.getString(R.string.preferenced_name), Context.MODE_PRIVATE))


        scope.launch {
            // Everything in this block runs off the main thread, including readId, whose
            // advertising ID lookup is a blocking Play Services call.
            withContext(Dispatchers.IO) {
                DownloadData.readXml()

                val accessToken = AccessToken.getCurrentAccessToken()
                if (accessToken != null && !accessToken.isExpired) {
                    // user is already logged
                    getUserDetailsFromFB(accessToken)
                    readId() // advert ID or UUID
                } else {
                    val account = GoogleSignIn.getLastSignedInAccount(this@SplashActivity)
                    if (account != null) {
                        // user is already logged
                        readId() // advert ID or UUID
                        logInGoogle(account.email.toString(),account.id.toString())

                    } else {
                        // When validLogin is true, username and password are taken as non-null
                        // through the !! operators.
                        if (storageData.validLogin) {
                            // user is already logged
                            logIn(storageData.username!!,storageData.password!!)
                            readId() // advert ID or UUID

                        } else {
                            // With no saved login the app goes straight on; showMainActivity
                            // switches to the UI thread itself.
                            showMainActivity()
                        }
                    }
                }
            }
        }

        // monitor the login info
        radiaJSON.loginData.observe(this, Observer { logInData ->
            if(!logInData.isLogged) {
                // prompt info
                val builder = AlertDialog.Builder(this@SplashActivity)
                builder.setMessage(getString(R.string.login_failed_msg) + " " + logInData.message)
                    .setPositiveButton("OK") { _, _ -> }
                builder.show()
            }
            // run the main activity
            showMainActivity()
        })

    }


/**
 * Uses its own RadiaJSON instead of the field, so the result reaches parseLogin and not the
 * loginData observer. showMainActivity is passed as the second callback.
 */
fun logIn(username:String, password:String) {

   val radiaJSON = RadiaJSON()

    val loginData : HashMap<String,String> = HashMap<String,String>()

    loginData["email"] = username
    loginData["password"] = password
    loginData["client_id"] = getString(R.string.client_id)
    loginData["client_secret"] = getString(R.string.client_secret)

    radiaJSON.requestPOST(this,"https://radio-portal.example/api/users/login.json",loginData, this::parseLogin,this::showMainActivity)

}

@Throws(JSONException::class)
fun logInFacebook(username : String, id: String) {

    radiaJSON.logInFacebook(username,id,getString(R.string.client_id),getString(R.string.client_secret),this)
}

fun logInGoogle(username : String, id: String) {

    radiaJSON.logInGoogle(username,id,getString(R.string.client_id),getString(R.string.client_secret),this)
}

fun getUserDetailsFromFB(accessToken: AccessToken) {
    // request the Facebook user ID and log in with it

    val request = GraphRequest.newMeRequest(
        accessToken
    ) { `object`, response ->

        try {
            // A failed request (no object) or a response without "id" throws here, which leads to
            // the toast and then the main screen.
            val id = `object`.getString("id")

            // Logs in with an empty username and only the Graph user id.
            logInFacebook("", id)


        } catch (e: Exception) {
            Toast.makeText(applicationContext,getString(R.string.fb_login_faile) + ": " + e.message,Toast.LENGTH_SHORT).show()
            showMainActivity() // go to the main screen
        }
    }
    val parameters = Bundle()
    parameters.putString("fields", "id,email")
    request.parameters = parameters
    // Returns at once; the callback above runs when the Graph response arrives.
    request.executeAsync()
}

    // hide the progress bar and run the main activity
    fun showMainActivity() {

            // Callers include the IO coroutine and network callbacks, so the view change and the
            // activity start are posted to the UI thread.
            runOnUiThread(Runnable {
                progressBar.visibility = View.GONE
                val launchMainActivityIntent = Intent(this@SplashActivity, MainActivity::class.java)
                startActivity(launchMainActivityIntent)
            })

    }

    fun parseLogin(inputString : String) {

        // Shows a dialog only when parsing reports failure; either way the main screen opens next.
        if(!LogIn.parseLoginRequest(inputString)) {
            // prompt info
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.login_failed_msg))
                .setPositiveButton("OK") { _, _ -> }
            builder.show()
        }

        // if we are logged or not, we need to show the main activity
        showMainActivity()

    }


    fun readId() {

        // read advertising info
        val advInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)

        // When limited ad tracking is off, the advertising ID is recorded in LogIn.advInfo and
        // marked enabled.
        if (!advInfo.isLimitAdTrackingEnabled) {
            LogIn.advInfo.advId = advInfo.id
            LogIn.advInfo.isEnabled = true

        } else {

            // A UUID is generated only when none is stored, so the same one is reused on later
            // launches.
            if (storageData.uuid == null || storageData.uuid!!.isEmpty()) {
                storageData.storeUUID(UUID.randomUUID().toString())
            }


        }
    }

    /**
     * Returns false when there is no active network.
     */
    fun isOnline(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        // On API 23 and newer only Wi-Fi or cellular transports count as online, so a network with
        // only another transport, such as Ethernet, returns false. Older versions accept any
        // network that is connected or connecting.
        return if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network)!!
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                else -> false
            }
        } else {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }
    }



}

/*
 * Sends JSON requests to a backend with Volley and hands each reply back either to caller-supplied
 * callbacks or to an observable login state. All requests go through one shared queue held in the
 * companion object, created on first use and reused afterwards. Generic helpers turn a string map
 * into a JSON body, and the bearer variants add an Authorization header built from
 * LogIn.getAccessToken(). The social login helpers build an oauth_data payload and report the
 * outcome through loginData instead of callbacks.
 */
package cz.misarel.radiacz.ui.helper

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

class RadiaJSON {
    companion object {
        // One queue for the whole app: every queue starts dispatcher threads that run until it stops.
        private var requestQueue: RequestQueue? = null

        /**
         * Synchronized so two threads calling at once cannot each build a queue; the application
         * context is used so the cached queue does not hold on to an Activity.
         */
        @Synchronized
        fun requestQueue(context: Context): RequestQueue =
            requestQueue ?: Volley.newRequestQueue(context.applicationContext).also { requestQueue = it }
    }

    /**
     * Each RadiaJSON instance has its own LiveData, so observers only see logins started through
     * the same instance.
     */
    private var loginLiveData = MutableLiveData<LogInInfo>()
    data class LogInInfo(var isLogged: Boolean = false, var message: String = "")

    /**
     * Hands out the same mutable object, so callers can observe it and could also post to it.
     */
    val loginData: MutableLiveData<LogInInfo> get() {
        return loginLiveData
    }

    fun requestPOST(
        context: Context,
        url: String,
        jsonData: HashMap<String, String>,
        parser: (result: String) -> Unit,
        err: () -> Unit
    ) {
        // Every map entry becomes a string field; an empty map sends an empty object {}.
        val jsonObject = JSONObject()
        jsonData.entries.forEach {
            jsonObject.put(it.key, it.value)
        }
        val queue = requestQueue(context)
        // Volley delivers both listeners on the main thread; the reply object is serialized back
        // to a string for parser, and err gets no error details beyond the log line.
        val loginRequest = JsonObjectRequest(
            Request.Method.POST, url, jsonObject,
            Response.Listener { response ->
                parser(response.toString())
            },
            Response.ErrorListener { error ->
                Log.d("TAG", "response: ${error.message}")
                err()
            }
        )
        queue.add(loginRequest)
    }

    /**
     * Same as the map overload, but the caller supplies the body, so nested objects and non-string
     * values can be sent.
     */
    fun requestPOST(
        context: Context,
        url: String,
        jsonObject: JSONObject,
        parser: (result: String) -> Unit,
        err: () -> Unit
    ) {
        val queue = requestQueue(context)
        val loginRequest = JsonObjectRequest(
            Request.Method.POST, url, jsonObject,
            Response.Listener { response ->
                parser(response.toString())
            },
            Response.ErrorListener { error ->
                Log.d("TAG", "response: ${error.message}")
                err()
            }
        )
        queue.add(loginRequest)
    }

    fun requestPOSTWithBearer(
        context: Context,
        url: String,
        jsonData: HashMap<String, String>,
        parser: (result: String) -> Unit,
        err: () -> Unit
    ) {
        val jsonObject = JSONObject()
        jsonData.entries.forEach {
            jsonObject.put(it.key, it.value)
        }
        val queue = requestQueue(context)
        // Anonymous subclass only to override getHeaders; the token is read when Volley asks for
        // headers while performing the request, not when it is queued.
        val loginRequest = object : JsonObjectRequest(
            Request.Method.POST, url, jsonObject,
            Response.Listener { response ->
                parser(response.toString())
            },
            Response.ErrorListener { error ->
                Log.d("TAG", "response: ${error.message}")
                err()
            }
        ) {
            //This is for Headers
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> =
                    HashMap()
                params["Content-Type"] = "application/json"
                params["Authorization"] = "Bearer ${LogIn.getAccessToken()}"
                return params
            }
        }
        queue.add(loginRequest)
    }

    fun requestGetArrayWithBearer(
        context: Context,
        url: String,
        jsonData: HashMap<String, String>,
        parser: (result: String) -> Unit,
        err: () -> Unit
    ) {
        val jsonObject = JSONObject()
        jsonData.entries.forEach {
            jsonObject.put(it.key, it.value)
        }
        val queue = requestQueue(context)
        // GET with a null body, so the request carries only the headers; the reply must be a JSON
        // array, which is passed to parser as its string form.
        val loginRequest = object : JsonArrayRequest(
            Request.Method.GET, url,null,
            Response.Listener { response ->
                parser(response.toString())
            },
            Response.ErrorListener { error ->
                Log.d("TAG", "response: ${error.message}")
                err()
            }
        ) {
            //This is for Headers
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> =
                    HashMap()
                params["Content-Type"] = "application/json"
                params["Authorization"] = "Bearer ${LogIn.getAccessToken()}"
                return params
            }
        }
        queue.add(loginRequest)
    }

    /**
     * Returns true as soon as the request is queued, before any reply, so the result says nothing
     * about whether the credentials were accepted.
     */
    fun LogIn(email: String, pass: String, context: Context): Boolean {
        val jsonObject = JSONObject()
        jsonObject.put("email", email)
        jsonObject.put("password", pass)
        jsonObject.put("client_id", "YOUR_CLIENT_ID")
        jsonObject.put(
            "client_secret",
            "YOUR_CLIENT_SECRET"
        )
        val queue = requestQueue(context)
        val url = "https://app-backend.example/api/users/login.json"
        val loginRequest = JsonObjectRequest(
            Request.Method.POST, url, jsonObject,
            Response.Listener { response ->
                val jsonObj = JSONObject(response.toString())
                if (jsonObj.has("success")) {
                    if (jsonObj.has("favourites")) {

                    }
                }
            },
            Response.ErrorListener { error ->
            }
        )
        queue.add(loginRequest)
        return true
    }

    /**
     * The account id and email go nested under oauth_data, the client credentials at the top
     * level; the result is reported only through loginData.
     */
    fun logInFacebook(
        username: String, id: String,
        client_id: String, client_secret: String, context: Context
    ) {
        val oauthdata = JSONObject()
        oauthdata.put("id", id)
        oauthdata.put("email", username)
        val jsonObject = JSONObject()
        jsonObject.put("oauth_data", oauthdata)
        jsonObject.put("client_id", client_id)
        jsonObject.put("client_secret", client_secret)
        // The key includes the question mark as written and is always sent as true.
        jsonObject.put("gdprAgree?", true)
        requestPOST(context, "https://app-backend.example/api/users/facebook.json", jsonObject)
    }

    fun logInGoogle(
        username: String, id: String,
        client_id: String, client_secret: String, context: Context
    ) {
        val oauthdata = JSONObject()
        oauthdata.put("id", id)
        oauthdata.put("email", username)
        val jsonObject = JSONObject()
        jsonObject.put("oauth_data", oauthdata)
        jsonObject.put("client_id", client_id)
        jsonObject.put("client_secret", client_secret)
        jsonObject.put("gdprAgree?", true)
        requestPOST(context, "https://app-backend.example/api/users/google.json", jsonObject)
    }

    /**
     * Unlike the other overloads it takes no callbacks and publishes a LogInInfo to loginLiveData
     * on both success and failure.
     */
    fun requestPOST(
        context: Context,
        url: String,
        jsonObject: JSONObject
    ) {
        val queue = requestQueue(context)
        // A fresh LogInInfo per request, so a later request does not change one already posted.
        var logInInfo = LogInInfo()
        val loginRequest = JsonObjectRequest(
            Request.Method.POST, url, jsonObject,
            Response.Listener { response ->
                logInInfo.isLogged = LogIn.parseLoginRequest(response.toString()) && LogIn.isLogged()
                // postValue is used because it may be called from any thread; if several values
                // are posted before observers run, only the last is delivered.
                loginLiveData.postValue(logInInfo)
            },
            Response.ErrorListener { error ->
                Log.d("TAG", "response: ${error.message}")
                logInInfo.isLogged = false
                // A null error message becomes the text "null" here.
                logInInfo.message = error.message.toString()
                loginLiveData.postValue(logInInfo)
            }
        )
        queue.add(loginRequest)
    }

}

/*
 * Wraps a SharedPreferences instance and adds typed accessors for consent, login state and
 * provider, credentials, recent radios and searches, an id and ad personalization. All
 * SharedPreferences methods are forwarded unchanged to the wrapped instance. Each setter opens its
 * own editor and calls apply, so every write is queued on its own. logOut chains several setters
 * and the Facebook SDK sign-out, while googleLogout is a separate call that needs a Context.
 */
package cz.misarel.radiacz.ui.helper

import android.content.Context
import android.content.SharedPreferences
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

/**
 * Because it implements SharedPreferences, an instance can be passed wherever the platform type is
 * expected.
 */
class StoredData(val sharedPreferences: SharedPreferences) : SharedPreferences {

    private val GDPRALLOW = "GDPRALLOW"
    private val HAVEVALIDLOGIN = "HAVEVALIDLOGIN"
    private val LASTRADIO = "LASTRADIO"
    private val LASTSEARCH = "LASTSEARCH"
    private val USERNAME = "USERNAME"
    private val PASSWORD = "PASSWORD"
    private val UUID = "UUID"

    // The login provider is stored under the preference key "none"
    private val LOGINPROVIDER = "none"

    private val PERSONREKLAM = "PERSONREKLAM"


    /**
     * False until gdprConfirm runs; no method here writes false back.
     */
    val gdpr: Boolean
        get() = sharedPreferences.getBoolean(GDPRALLOW, false)

    val validLogin: Boolean
        get() = sharedPreferences.getBoolean(HAVEVALIDLOGIN, false)

    /**
     * Defaults to true, so personalized ads count as enabled until disablePersonReklam is called.
     */
    val personReklam: Boolean
        get() = sharedPreferences.getBoolean(PERSONREKLAM, true)


    fun gdprConfirm() {
        sharedPreferences.edit().putBoolean(GDPRALLOW, true).apply()
    }

    /**
     * Clears the login flag, stores empty credentials and provider, then signs out of Facebook;
     * Google sign-out needs a separate call to googleLogout.
     */
    fun logOut() {

        loginNoValid()
        loginInfo("", "")
        loginProviderUnknown()
        LoginManager.getInstance().logOut()
    }

    fun googleLogout(context: Context) {

        // With no signed-in Google account, nothing happens.
        if (GoogleSignIn.getLastSignedInAccount(context) != null) {

            val client = GoogleSignIn.getClient(
                context,
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .requestEmail()
                    .build()
            )

            // signOut returns a Task that is not awaited, so this method returns before sign-out
            // completes.
            client.signOut()
        }
    }

    fun loginIsValid() {
        sharedPreferences.edit().putBoolean(HAVEVALIDLOGIN, true).apply()
    }

    fun loginNoValid() {
        sharedPreferences.edit().putBoolean(HAVEVALIDLOGIN, false).apply()
    }

    fun loginProviderUnknown() {
        // Writes the same empty string that getLoginProvider returns when nothing was ever stored,
        // so callers cannot tell the two states apart.
        sharedPreferences.edit().putString(LOGINPROVIDER, "").apply()
    }

    fun loginProviderFacebook() {
        sharedPreferences.edit().putString(LOGINPROVIDER, "facebook").apply()
    }

    fun loginProviderSimple() {
        sharedPreferences.edit().putString(LOGINPROVIDER, "email").apply()
    }

    fun storeLast(sets: Set<String>) {

        // Replaces the whole stored set; being a set, it keeps no order and no duplicates.
        sharedPreferences.edit().putStringSet(LASTRADIO, sets).apply()
    }

    fun getLast(): Set<String> {

        // Copies into a new HashSet, so callers can change the result without touching the set
        // that preferences returned; the result is empty when nothing is stored.
        return HashSet<String>(sharedPreferences.getStringSet(LASTRADIO, HashSet<String>()))

    }

    fun storeLastSearch(sets: Set<String>) {

        sharedPreferences.edit().putStringSet(LASTSEARCH, sets).apply()
    }

    fun getLastSearch(): Set<String> {

        return HashSet<String>(sharedPreferences.getStringSet(LASTSEARCH, HashSet<String>()))

    }

    fun loginInfo(username: String, passwd: String) {

        // Two separate edits, so the username and password are not written in a single commit.
        sharedPreferences.edit().putString(USERNAME, username).apply()
        sharedPreferences.edit().putString(PASSWORD, passwd).apply()
    }

    fun storeUUID(uuid: String) {

        sharedPreferences.edit().putString(UUID, uuid).apply()
    }

    fun enablePersonReklam() {

        sharedPreferences.edit().putBoolean(PERSONREKLAM, true).apply()
    }

    fun disablePersonReklam() {

        sharedPreferences.edit().putBoolean(PERSONREKLAM, false).apply()
    }

    /**
     * An unset key gives an empty string rather than null.
     */
    val username: String? get() = sharedPreferences.getString(USERNAME, "")

    val password: String? get() = sharedPreferences.getString(PASSWORD, "")

    val uuid: String? get() = sharedPreferences.getString(UUID, "")

    /**
     * Returns "facebook", "email" or "", as written by the provider setters.
     */
    fun getLoginProvider(): String? = sharedPreferences.getString(LOGINPROVIDER, "")


    override fun contains(key: String?): Boolean {
        return sharedPreferences.contains(key)
    }

    /**
     * The returned editor writes to the same store, so its changes show up through this class's
     * getters.
     */
    override fun edit(): SharedPreferences.Editor {
        return sharedPreferences.edit()
    }

    override fun getAll(): MutableMap<String, *> {
        return sharedPreferences.all
    }

    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defValue)
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        return sharedPreferences.getFloat(key, defValue)
    }

    override fun getInt(key: String?, defValue: Int): Int {
        return sharedPreferences.getInt(key, defValue)
    }

    override fun getLong(key: String?, defValue: Long): Long {
        return sharedPreferences.getLong(key, defValue)
    }

    override fun getString(key: String?, defValue: String?): String? {
        return sharedPreferences.getString(key, defValue)
    }

    override fun getStringSet(key: String?, defValue: MutableSet<String>?): MutableSet<String>? {
        return sharedPreferences.getStringSet(key, defValue)
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}

/*
 * Hosts the app's settings screens. The activity shows a root preference fragment in the settings
 * container, swaps in sub-screens named by a preference's fragment attribute, and keeps a custom
 * caption view in step with the activity title. Each fragment builds its preferences from an XML
 * resource. Its click listeners pass the host activity to helper functions for mail, browser,
 * login and warning actions. Login state from LogIn decides the wording of the login/logout entry
 * and whether the personalised-advertising switch can be used.
 */
package cz.misarel.radiacz.ui.setting

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import cz.misarel.radiacz.R
import cz.misarel.radiacz.ui.helper.LogIn

class SettingsActivity : AppCompatActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Caption in the layout. Every place that changes the activity title also copies the title
     * here, and onBackPressed writes it directly.
     */
    private lateinit var tv_title: TextView;

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies when the content view is
        // inflated.
        setTheme(R.style.SettingStyle)
        super.onCreate(savedInstanceState)
        // Portrait is forced only when the resource flag is true, so the choice can differ per
        // resource qualifier.
        if(resources.getBoolean(R.bool.portrait_only)){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.settings_activity)
        tv_title = findViewById(R.id.tv_setting_caption)



        // The root fragment is added only on first creation. After recreation the fragment manager
        // restores its own fragments, including any sub-screen on the back stack, so only the
        // saved title needs restoring.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        } else {
            title = savedInstanceState.getCharSequence(TITLE_TAG)
            tv_title.text = title
        }
        // Runs after each push or pop. When the stack is back to zero the root screen is showing,
        // so both the title and the caption return to the settings string.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                setTitle(R.string.settings)
                tv_title.text = title
            }
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The layout's own back button goes through onBackPressed, so the caption reset there
        // applies to it as well.
        this.findViewById<Button>(R.id.btn_settings_back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * The caption is reset before the pop. On a sub-screen this matches the root that appears
     * next, and on the root the activity finishes.
     */
    override fun onBackPressed() {
        tv_title.text = getString(R.string.settings)
        super.onBackPressed()
    }



    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save current activity title so we can set it again after a configuration change
        outState.putCharSequence(TITLE_TAG, title)
    }

    /**
     * Returns true when a sub-screen was popped; with an empty back stack the default up handling
     * runs.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (supportFragmentManager.popBackStackImmediate()) {
            return true
        }
        return super.onSupportNavigateUp()
    }

    /**
     * Called by the preference library when a preference carrying a fragment class name is
     * clicked. Returning true tells the library the navigation is handled here, and the
     * preference's extras become the new fragment's arguments.
     */
    override fun onPreferenceStartFragment(
        caller: PreferenceFragmentCompat,
        pref: Preference
    ): Boolean {
        // Instantiate the new Fragment
        val args = pref.extras
        val fragment = supportFragmentManager.fragmentFactory.instantiate(
            classLoader,
            pref.fragment
        ).apply {
            arguments = args
            // The calling screen is set as the target fragment with request code 0.
            setTargetFragment(caller, 0)
        }
        // Replace the existing Fragment with the new Fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.settings, fragment)
            .addToBackStack(null)
            .commit()
        // The sub-screen is captioned with the title of the entry that opened it, and
        // onSaveInstanceState keeps that title across recreation.
        title = pref.title
        tv_title.text = title
        return true
    }

    /**
     * Root screen built from root_preferences. Each listener returns true to mark the click as
     * handled.
     */
    class SettingsFragment : PreferenceFragmentCompat() {

        override fun onResume() {
            super.onResume()
            Log.wtf("set", "on resume")
        }


        override fun onHiddenChanged(hidden: Boolean) {
            super.onHiddenChanged(hidden)
            Log.wtf("set", "on resume")
        }


        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {


            setPreferencesFromResource(R.xml.root_preferences, rootKey)



            // Each click action runs only while the fragment is attached, because activity is null
            // otherwise.
            findPreference<Preference>(getString(R.string.send_error))?.setOnPreferenceClickListener {
                activity?.let {
                    sendFeedbackWithInfo(it,
                            "app@contact.example",
                            "Site.example - Zpráva nebo nahlášení chyby",
                            "")
                }

                true
            }
            // One preference serves both login and logout. Its title comes from the XML and is
            // switched to the login text when nobody is logged in.
            val log_out =  findPreference<Preference>(getString(R.string.log_out))
            if(!LogIn.isLogged()) {
                log_out?.setTitle(R.string.log_in)
            }
            // The observer is tied to the fragment's lifecycle, so the title follows later logins
            // and logouts while the screen is active. True switches it to the login text; false or
            // null switches it to the logout text.
            LogIn.logOutLiveData.observe(this,{
                if(it == true){

                    log_out?.setTitle(R.string.log_in)
                }else {

                    log_out?.setTitle(R.string.log_out)
                }
            })


            log_out?.setOnPreferenceClickListener {
                activity?.let{
                    // Logged-in users get showWarning with the logout texts, and everyone else
                    // goes to doLogin.
                    if (LogIn.isLogged()) {
                            showWarning(
                                it,
                                getString(R.string.logout_war),
                                getString(R.string.logout_confirm),
                                getString(R.string.logout_no)
                            )

                    }else{
                        doLogin(it)
                    }
                }
                true
            }
            findPreference<Preference>(getString(R.string.about))?.setOnPreferenceClickListener {
                activity?.let {
                    openBrowser(it,
                            "https://www.site.example/o-nas")
                }
                true
            }
            findPreference<Preference>(getString(R.string.licens))?.setOnPreferenceClickListener {
                activity?.let { openBrowser(it, "https://licence.example/index.php/licences/licence-android") }
                true
            }
        }
    }

    /**
     * Sub-screen built from data_collection, with the personalised-advertising switch and entries
     * for data requests.
     */
    class DataCollectionFragment  : PreferenceFragmentCompat() {


        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {


            setPreferencesFromResource(R.xml.data_collection, rootKey)
            val person_reklam =  findPreference<SwitchPreferenceCompat>(getString(R.string.preson_reklam))
            // Defaults set here come after the switch has read its value, so they show nothing.
            // Logged-in users see the choice the switch keeps, and everyone else gets false with
            // the switch disabled.
            person_reklam?.setDefaultValue(true)
            if(LogIn.isLogged()) {
                person_reklam?.setDefaultValue(LogIn.persReklam)
                // Each change is passed to setPersonalizedReklam with the host activity. Returning
                // true lets the switch store the new value.
                person_reklam?.setOnPreferenceChangeListener { preference, newValue ->
                    activity?.let {setPersonalizedReklam( newValue as Boolean,it)}
                    true
                }

            }else{
                person_reklam?.setDefaultValue(false)
                // Shown, not kept: the choice stays for the next login.
                person_reklam?.isPersistent = false
                // Unchecked and disabled, the switch shows off and cannot be toggled until the
                // user logs in.
                person_reklam?.isChecked = false
                person_reklam?.isEnabled = false
            }
            findPreference<Preference>(getString(R.string.processing_about))?.setOnPreferenceClickListener {
                activity?.let {
                    openBrowser(it,
                            "https://www.site.example/gdpr")
                }
                true
            }
            // The three mail entries differ only in subject. Only the account-deletion entry
            // passes a body, which is its own key string.
            findPreference<Preference>(getString(R.string.ask_data))?.setOnPreferenceClickListener {
                activity?.let {
                    sendFeedback(it,
                            "gdpr@contact.example",
                            "Site.example - Vyžádání dat",
                            "")
                }
                true
            }
            findPreference<Preference>(getString(R.string.another_ask_data))?.setOnPreferenceClickListener {
                activity?.let {
                    sendFeedback(it,
                            "gdpr@contact.example",
                            "Site.example - jiný dotaz",
                            "")
                }
                true
            }
            findPreference<Preference>(getString(R.string.delete_account))?.setOnPreferenceClickListener {
                activity?.let {
                    sendFeedback(it,
                            "gdpr@contact.example",
                            "Site.example - Smazání účtu",
                            getString(R.string.delete_account))
                }
                true
            }
        }
    }


    companion object {
        /**
         * Bundle key under which the current title survives configuration changes.
         */
        private const val TITLE_TAG = "settingsActivityTitle"
    }

}

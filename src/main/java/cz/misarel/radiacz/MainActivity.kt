/*
 * Runs the main screen: a bottom navigation host, plus a bottom-sheet player that shows a
 * collapsed or expanded view depending on the sheet state. Other screens call showFullBottomPlay
 * or showRadioDetail with a radio. That path starts and binds AudioPlayerService if ServiceInfo
 * says it is not running, fills the player views, records the radio in PlayInfo and LastRadio,
 * attaches now-playing and favourite observers, and finally runs the action built by
 * radioDetailAction. Play and stop taps are posted to playbackStatusLiveData for observers
 * elsewhere, and setPlayIcons/setStopIcons switch the controls back. storedData is created in
 * onCreate and must exist before showGDPR or showRadioDetail run.
 */
package cz.misarel.radiacz

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.mediarouter.app.MediaRouteButton
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.scwang.wave.MultiWaveHeader
import cz.misarel.radiacz.service.AudioPlayerService
import cz.misarel.radiacz.service.ServiceHolder
import cz.misarel.radiacz.service.ServiceInfo
import cz.misarel.radiacz.service.UsageAnalytics
import cz.misarel.radiacz.ui.GroupDetailActivity
import cz.misarel.radiacz.ui.helper.Favorites
import cz.misarel.radiacz.ui.helper.LastRadio
import cz.misarel.radiacz.ui.helper.LogIn
import cz.misarel.radiacz.ui.helper.NowPlay
import cz.misarel.radiacz.ui.helper.PlayInfo
import cz.misarel.radiacz.ui.helper.PlaybackStatus
import cz.misarel.radiacz.ui.helper.StationDetail
import cz.misarel.radiacz.ui.helper.StoredData
import cz.misarel.radiacz.ui.login.LoginActivity
import cz.misarel.radiacz.ui.login.SignUp
import cz.misarel.radiacz.ui.program.ProgramActivity
import cz.misarel.radiacz.ui.setting.SettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class MainActivity : AppCompatActivity() {

    var playUrlLiveData = MutableLiveData<List<StationDetail.Streams>>()
    /**
     * Receives a status on every tap of a play or stop control; postValue hands it to observers on
     * the main thread later, and several posts before that dispatch reach observers only as the
     * last value.
     */
    var playbackStatusLiveData = MutableLiveData<PlaybackStatus>()

    private lateinit var navView: BottomNavigationView
    private lateinit var imgPlay : ImageView
    private lateinit var progressBarStop : ProgressBar
    private lateinit var mediaRouteButton: MediaRouteButton
    private lateinit var mediaRouteButtonSmall: MediaRouteButton
    private lateinit var castContext: CastContext
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    private lateinit var mPlayerCollapsed : FrameLayout
    private lateinit var mPlayerExpanded : FrameLayout
    private lateinit var mBottomSheet : LinearLayout
    private lateinit var storedData : StoredData
    private lateinit var wave : MultiWaveHeader

    /**
     * Public and assigned in onCreate, so reading these earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvExpandInterpretName : TextView
    lateinit var tvExpandSongName : TextView

    /**
     * Request code used by showGroupDetail and matched in onActivityResult; both must use this
     * same field.
     */
    private var SECOND_ACTIVITY_REQUEST_CODE = 0

    /**
     * Set by showRadioDetail from radio.logo.toString(), so a null logo gives the text "null" here
     * and in PlayInfo.radioLogoUrl.
     */
    var radio_logo_url = ""

    /**
     * Built once per activity instance; onDestroy's unbindService needs the exact object that
     * startForegroundService passed to bindService.
     */
    private val serviceConnector: ServiceConnector = ServiceConnector(this)

    private var orientation: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The lock is applied before setContentView, so the layout is inflated in portrait from
        // the start.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_main)

        wave = findViewById<MultiWaveHeader>(R.id.waveHeader)
        // Stopped until setPlayIcons starts it; setStopIcons stops it again.
        wave.stop()

        navView = findViewById(R.id.nav_view)
        tvExpandInterpretName = findViewById(R.id.text_expand_interpretname)
        tvExpandSongName = findViewById(R.id.text_expand_songname)
        val navController = findNavController(R.id.nav_host_fragment)
        val textViewToolbar = findViewById<TextView>(R.id.toolbar_title)
        val imgLogo = findViewById<ImageView>(R.id.imageLogo)
        progressBarStop = findViewById(R.id.progress_expand_stop)
        imgPlay = findViewById(R.id.img_expand_play)

        //data
        val sharedPreferences = getSharedPreferences(getString(R.string.preferenced_name), Context.MODE_PRIVATE)
        // Shared by showGDPR, showRadioDetail (LastRadio.addRadio) and onCreate's
        // LastRadio.getLast, so it must be assigned before any of them.
        storedData = StoredData(sharedPreferences)
        LastRadio.getLast(storedData)

        changeStatusBarColor()

        UsageAnalytics().apply {
            initTracker(applicationContext)
            selectedRadio("new android AP")
        }

        navView.setupWithNavController(navController)

        // Home shows the logo and hides the title; the radio, vecerka and search tabs show their
        // title text instead. Any other destination leaves the toolbar as it was.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.navigation_home -> {
                    textViewToolbar.text = getString(R.string.tb_domu)
                    imgLogo.visibility = View.VISIBLE
                    textViewToolbar.visibility = View.GONE
                }
                R.id.navigation_radio -> {
                    textViewToolbar.text = getString(R.string.tb_seznam)
                    imgLogo.visibility = View.GONE
                    textViewToolbar.visibility = View.VISIBLE
                }
                R.id.navigation_vecerka -> {
                    textViewToolbar.text = getString(R.string.tb_vecerka)
                    imgLogo.visibility = View.GONE
                    textViewToolbar.visibility = View.VISIBLE
                }
                R.id.navigation_search -> {
                    textViewToolbar.text = getString(R.string.tb_hledat)
                    imgLogo.visibility = View.GONE
                    textViewToolbar.visibility = View.VISIBLE
                }
            }

        }

        mPlayerCollapsed = findViewById(R.id.player_col)
        mPlayerExpanded = findViewById(R.id.player_exp)
        mBottomSheet = findViewById(R.id.bottom_sheet)

        bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet)
        // Changes made to the sheet's children in the next frame are animated instead of applied
        // instantly.
        TransitionManager.beginDelayedTransition(mBottomSheet)

        // The peek is twice the navigation bar height, e.g. a 56 px bar gives 112 px. Before the
        // first layout pass measuredHeight is normally 0, so the collapsed-state callback computes
        // it again from the measured bar. ServiceInfo.sizePeek keeps a copy for other code.
        bottomSheetBehavior.peekHeight = navView.measuredHeight*2
        ServiceInfo.sizePeek = bottomSheetBehavior.peekHeight

        // Only the expanded and collapsed states switch views. Dragging, settling and hidden leave
        // the visibility of both players and of navView unchanged.
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED ->{
                        mPlayerCollapsed.visibility = View.GONE
                        mPlayerExpanded.visibility = View.VISIBLE
                        navView.visibility = View.GONE
                    }
                    BottomSheetBehavior.STATE_COLLAPSED ->{
                        // navView is still visible here, because it is hidden only while expanded
                        // and is shown again just below, so its measured height is current.
                        val size  = navView.measuredHeight
                        bottomSheetBehavior.peekHeight = size*2
                        ServiceInfo.sizePeek = bottomSheetBehavior.peekHeight

                        mPlayerCollapsed.visibility = View.VISIBLE
                        mPlayerExpanded.visibility = View.GONE
                        navView.visibility = View.VISIBLE
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        findViewById<ImageView>(R.id.img_expn_do_collapse).setOnClickListener{
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        findViewById<ImageView>(R.id.img_expn_do_expand).setOnClickListener{
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        findViewById<ImageView>(R.id.img_program).setOnClickListener{
            startActivity(Intent(this, ProgramActivity::class.java))
        }

        findViewById<ImageView>(R.id.img_settings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // The stop view is visible only in the playing state (setPlayIcons), so a tap posts
        // PLAYING, the state it is shown for. Observers of playbackStatusLiveData decide what to
        // do.
        progressBarStop.setOnClickListener{
            playbackStatusLiveData.postValue(PlaybackStatus.PLAYING)

        }

        // The play image is visible only after setStopIcons, and a tap posts PAUSED in the same
        // way.
        imgPlay.setOnClickListener{
            playbackStatusLiveData.postValue(PlaybackStatus.PAUSED)

        }

        // Fires on every change of the logout flag, but only a true value clears the stored login
        // and signs out of Google. A fresh StoredData over the same preferences file is used.
        LogIn.logOutLiveData.observe(this, Observer{
            if (it == true){
                val sharedPreferences = getSharedPreferences(getString(R.string.preferenced_name), Context.MODE_PRIVATE)
                val storedData = StoredData(sharedPreferences)
                storedData.logOut()
                storedData.googleLogout(this.applicationContext)
            }
        })

        LogIn.personalizedReklamaLiveData.observe(this, Observer {
            val sharedPreferences = getSharedPreferences(getString(R.string.preferenced_name), Context.MODE_PRIVATE)
            val storedData = StoredData(sharedPreferences)
            // The nullable comparison sends false and null alike to the disable branch.
            if (it == true){
                storedData.enablePersonReklam()
            }else{
                storedData.disablePersonReklam()
            }
        })

        // Cast buttons are set up before the consent dialog, so they are ready even while the
        // dialog covers the screen.
        initCast()
        showGDPR()

    }


    /**
     * The intent is kept in ServiceHolder so other code can reach the same service intent.
     * ExoPlayer's Util uses startForegroundService on API 26+ and startService below.
     * BIND_AUTO_CREATE keeps the service alive while this activity is bound.
     */
    private fun startForegroundService(){
        ServiceInfo.startPlayerService()

        ServiceHolder.intentService = Intent(this, AudioPlayerService::class.java)
        Util.startForegroundService(getBaseContext(), ServiceHolder.intentService)
        bindService(ServiceHolder.intentService, serviceConnector, Context.BIND_AUTO_CREATE)

    }


    private fun showGDPR(){
        // Shown on every onCreate until consent is stored. Only the cookies button calls
        // gdprConfirm; the other button just closes the dialog, so it appears again next time.
        if (!storedData.gdpr){

            val dialogView = layoutInflater.inflate(R.layout.gdpr_screen, null)
            val dialog = Dialog(this, android.R.style.Theme_Material_NoActionBar_Fullscreen)
            val zakaz  = dialogView.findViewById<TextView>(R.id.gdrp_zakaz)
            val cookies = dialogView.findViewById<Button>(R.id.gdpr_cookies)
            var webView = dialogView.findViewById<WebView>(R.id.webView)

            zakaz.setOnClickListener{
                dialog.dismiss()
            }

            cookies.setOnClickListener {
                dialog.dismiss()
                storedData.gdprConfirm()
            }

            webView.loadUrl("https://stations.example/xmlapp/gdpr.html")
            dialog.setContentView(dialogView)
            dialog.show()
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)


    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

    }

    override fun onDestroy() {
        super.onDestroy()


        // Stops and unbinds only when ServiceInfo reports a running player. This relies on
        // serviceConnector having set ServiceHolder.serviceBinder by then.
        if (ServiceInfo.playerServiceState){
            ServiceHolder.serviceBinder.stop()
            unbindService(serviceConnector)
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.wtf("lifecicle","onConfigurationChanged")
    }

    private fun changeStatusBarColor(){
        // On API 21+ the window draws its own system bar background, and the transparent color
        // lets content show behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }


    private fun hideKeyboard(){
        val view = currentFocus
        // With no focused view there is no window token to pass, so nothing is done.
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    /**
     * Artwork is reset and the song texts are hidden as INVISIBLE, which keeps their layout space.
     * The sheet is made visible and expanded before showRadioDetail fills it.
     */
    fun showFullBottomPlay(radio: RadioList.RadiosListClass){
        findViewById<ImageView>(R.id.img_interpret).setImageResource(R.drawable.no_artwork)
        tvExpandInterpretName.visibility = View.INVISIBLE
        tvExpandSongName.visibility = View.INVISIBLE

        hideKeyboard()
        fullHideBottom(View.VISIBLE)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        showRadioDetail(radio)
    }

    fun showNejposlouchanejsi(){
        // Checks the bottom menu item at index 1 and then navigates to navigation_radio.
        findViewById<BottomNavigationView>(R.id.nav_view).menu.getItem(1).isChecked = true
        findNavController(R.id.nav_host_fragment).navigate(R.id.navigation_radio)
    }

    fun showDleStylu(){
        // Checks the menu item at index 3 and then navigates to the same navigation_radio
        // destination as showNejposlouchanejsi.
        findViewById<BottomNavigationView>(R.id.nav_view).menu.getItem(3).isChecked = true
        findNavController(R.id.nav_host_fragment).navigate(R.id.navigation_radio)
    }

    fun showGroupDetail(group_id: Int?) {
        val intent = Intent(this, GroupDetailActivity::class.java)
        // The id is sent as a string, so a null id arrives as "null". The picked radio comes back
        // through onActivityResult.
        intent.putExtra("group_id", group_id.toString())
        startActivityForResult(intent, SECOND_ACTIVITY_REQUEST_CODE)

    }

    fun showSignUpActivity() {
        startActivity(Intent(this, SignUp::class.java))
    }

    fun showLogInActivity() {
        startActivity(Intent(this, LoginActivity::class.java))
    }

    fun fullHideBottom(visibility: Int) {
        findViewById<LinearLayout>(R.id.bottom_sheet).visibility = visibility
    }

    fun showRadioDetail(radio: RadioList.RadiosListClass) {

        // The service is started and bound only once while ServiceInfo reports it running. Later
        // calls reuse it.
        if (!ServiceInfo.playerServiceState) {
            startForegroundService()
        }

        // Posting an empty PlayingInfo clears the previous radio's now-playing data before the new
        // one loads.
        NowPlay.playingInfoLiveData.postValue(NowPlay.PlayingInfo())

        tvExpandInterpretName.setText("")
        tvExpandSongName.setText("")
        findViewById<TextView>(R.id.text_collapsed_songname).setText("")

        findViewById<TextView>(R.id.text_expand_radioname).setText(radio.name)
        findViewById<TextView>(R.id.text_collapsed_radioname).setText(radio.name)

        radio_logo_url = radio.logo.toString()

        // name and id must be non-null, or !! throws NullPointerException before any observer or
        // listener is attached.
        PlayInfo.radioName = radio.name!!
        PlayInfo.radioLogoUrl = radio_logo_url
        PlayInfo.radioId = radio.id!!

        // A main-thread scope handed to radioDetailAction, so work it launches can touch views.
        val scope = CoroutineScope(Dispatchers.Main)
        LastRadio.addRadio(radio.id.toString(), storedData)

        // Only builds the play action. It is run last, after the share, logo, now-playing and
        // favourite wiring is in place.
        val invokePlayAction = radioDetailAction(this, scope, radio)

        findViewById<ImageView>(R.id.img_share).setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"

            intent.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.share_text) + " " + radio.name + " " + getString(R.string.share_text_app) + " " + StationDetail.link
            )

            startActivity(Intent.createChooser(intent, "Share using"))
        }

        Glide
            .with(applicationContext)
            .load(Uri.parse(radio.logo))
            .override(Target.SIZE_ORIGINAL)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .fitCenter()
            .into(findViewById<ImageView>(R.id.expand_radio_logo))


        // Each call registers another observer with this activity as owner, and all of them stay
        // active until the activity is destroyed.
        NowPlay.playingInfoLiveData.observe(this, playingInfoObserver(this, radio))


        val imgSrdce = findViewById<ImageView>(R.id.img_oblibene)


        // Queried before observing so that isInFavoritesLiveData reflects this radio's favourite
        // state.
        Favorites.isInFavorites(radio.id.toString())
        Favorites.isInFavoritesLiveData.observe(this, favoriteObserver(imgSrdce))

        // Logged-in users update favourites for this radio id; others are sent to the login screen
        // instead.
        imgSrdce.setOnClickListener {
            if (LogIn.isLogged()) {
                Favorites.updateFavorites(radio.id.toString(), getBaseContext())
            } else {
                showLogInActivity()
            }
        }

        invokePlayAction()

    }

    fun setPlayIcons(){
        wave.start()
        imgPlay.visibility = View.GONE
        progressBarStop.visibility = View.VISIBLE
        // The collapsed button gets a new listener on each state change, so it always posts the
        // same status as the visible expanded control.
        findViewById<ImageView>(R.id.img_collapsed_play).setImageResource(R.drawable.ic_icon_stop)
        findViewById<ImageView>(R.id.img_collapsed_play).setOnClickListener{
            playbackStatusLiveData.postValue(PlaybackStatus.PLAYING)
        }
    }

    fun setStopIcons(){
        wave.stop()
        progressBarStop.visibility = View.GONE
        imgPlay.visibility = View.VISIBLE
        // Mirrors setPlayIcons: the collapsed button now shows play and posts PAUSED, like
        // imgPlay.
        findViewById<ImageView>(R.id.img_collapsed_play).setImageResource(R.drawable.ic_icon_play)
        findViewById<ImageView>(R.id.img_collapsed_play).setOnClickListener{
            playbackStatusLiveData.postValue(PlaybackStatus.PAUSED)
        }

    }

    // Back only collapses the expanded player; it never leaves the activity
    override fun onBackPressed() {
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED){
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SECOND_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK reply must carry data. A non-numeric RadioID makes toInt throw
                // NumberFormatException.
                val radioId = data!!.getStringExtra("RadioID")?.toInt()
                val radioList = RadioList.radioList.filter {
                    it.id == radioId
                }
                // Only the first radio with a matching id is opened; with no match nothing
                // happens.
                if (radioList.isNotEmpty()){
                    showFullBottomPlay(radioList[0])
                }
            }
        }
    }


    fun sendEmail(recipient: String, subject: String,  message: String) {

        var message_str: String? = null
        val version: String
        try {
            // If the package lookup throws NameNotFoundException, message_str stays null and the
            // intent carries a null text extra.
            version = packageManager.getPackageInfo(packageName, 0).versionName
            message_str = message + "\n\n-----------------------------\nPlease don't remove this information\n Device OS: Android \n Device OS version: " +
                    android.os.Build.VERSION.RELEASE + "\n App Version: " + version + "\n Device Brand: " + android.os.Build.BRAND + "\n Device Model: " + android.os.Build.MODEL + "\n Device Manufacturer: " + android.os.Build.MANUFACTURER
        } catch (e: PackageManager.NameNotFoundException) {
        }


        val mIntent = Intent(Intent.ACTION_SEND)
        // The message/rfc822 type limits the chooser to apps that handle email.
        mIntent.type = "message/rfc822"
        mIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
        mIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        mIntent.putExtra(Intent.EXTRA_TEXT, message_str)
        startActivity(Intent.createChooser(mIntent, getString(R.string.choose_email)))
    }

    fun sendFeedbackWithInfo(context: Context, address: String, subject: String, text: String){
    }

    private fun initCast(){

        mediaRouteButton = findViewById(R.id.button_fling)
        mediaRouteButtonSmall = findViewById(R.id.button_fling_small)
        CastButtonFactory.setUpMediaRouteButton(applicationContext, mediaRouteButton)
        CastButtonFactory.setUpMediaRouteButton(applicationContext, mediaRouteButtonSmall)
        // The no-argument getSharedInstance returns null if the Cast framework was not
        // initialized, and !! then throws here.
        castContext = CastContext.getSharedInstance()!!
        castContext.addCastStateListener { state ->

            if (state == CastState.NO_DEVICES_AVAILABLE) {
                mediaRouteButton.visibility = View.INVISIBLE
                mediaRouteButtonSmall.visibility = View.INVISIBLE
            } else {
                mediaRouteButton.visibility = View.VISIBLE
                mediaRouteButtonSmall.visibility = View.VISIBLE
            }
        }

    }

}

/*
 * Shows a countdown screen where the user picks hours and minutes. Start, pause and cancel clicks
 * post new states to the shared CountDownState.countDownStatus LiveData, which code outside this
 * file acts on. Remaining seconds arrive through CountDownState.nowCurrent, which drives the
 * progress bar and the remaining-time label. Each time the view is created, the screen rebuilds
 * itself from the shared state: it shows the counter for START or PAUSED, the pickers for RESET,
 * or a log-in prompt when LogIn reports no user. The layout fields must be bound before
 * showOnState runs, because it reads them.
 */
package cz.misarel.radiacz.ui.vecerka

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import cz.misarel.radiacz.MainActivity
import cz.misarel.radiacz.R
import cz.misarel.radiacz.service.CountDownState
import cz.misarel.radiacz.service.CountDownStatus
import cz.misarel.radiacz.service.ServiceInfo
import cz.misarel.radiacz.ui.helper.LogIn

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class VecerkaFragment : Fragment() {



    /**
     * Total minutes chosen on the pickers, updated only by their change listeners; it stays 0
     * until a picker moves, and Start ignores clicks while it is 0.
     */
    var spinnerCount: Int = 0

    private lateinit var progressBar: ProgressBar
    private lateinit var spinMins: NumberPicker
    private lateinit var spinHour: NumberPicker
    private lateinit var llNoLogged: LinearLayout
    private lateinit var llVecerkaSet: LinearLayout
    private lateinit var llVecerkaCountDown: LinearLayout


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vecerka, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        spinHour = view.findViewById<NumberPicker>(R.id.nm_hours).apply {
            minValue = 0
            // Allows 0 to 24 hours, so the longest countdown is 24 h 59 min, which is 89,940
            // seconds.
            maxValue = 24

            // Each listener recomputes the total from its own new value and the other picker's
            // current value; for example, 1 h and 30 min gives 90.
            this.setOnValueChangedListener{picker, oldVal,  newVal ->

                spinnerCount = newVal * 60 + spinMins.value
            }
        }

        spinMins =  view.findViewById<NumberPicker>(R.id.nm_min).apply {
            minValue = 0
            maxValue = 59

            this.setOnValueChangedListener { picker, oldVal, newVal ->
                spinnerCount = spinHour.value * 60 + newVal
            }

        }

        progressBar = view.findViewById(R.id.progress_bar_vecerka)

        view.findViewById<Button>(R.id.btn_vecerka_start).apply {
            setOnClickListener{
                if(spinnerCount > 0){
                    llVecerkaSet.visibility = View.GONE
                    llVecerkaCountDown.visibility = View.VISIBLE

                    val progressTextView = view.findViewById<TextView>(R.id.text_view_progress)
                    progressTextView.text =
                        "${spinHour.value.toString().padStart(2, '0')}:${spinMins.value.toString().padStart(2, '0')}"

                    // The countdown length in seconds is read from the pickers directly; 1 h 30
                    // min gives 5400, so the bar starts full.
                    val sec = (((spinHour.value * 60) + spinMins.value) * 60)
                    progressBar.max = sec
                    progressBar.progress = sec


                    val offTime = getTimeDateOffset(sec)
                    view.findViewById<TextView>(R.id.tv_countdown_shutdown_time).text = "${getString(R.string.vecerka_off)} $offTime"
                    // A new countdown runs, so the pause button offers pausing again.
                    view.findViewById<Button>(R.id.btn_vecerka_pause).setText(getString(R.string.pozastavit))

                    // postValue delivers the state on the main thread later, so the new state
                    // cannot be read right after this call.
                    CountDownState.countDownStatus.postValue(
                        CountDownState.CountDownStateClass(
                            countDownStatus = CountDownStatus.START,
                            nowCurrent = sec,
                            countdownMax = sec
                        )
                    )




                }


            }
        }

        view.findViewById<Button>(R.id.btn_vecerka_pause).apply {
            setOnClickListener {
                // Pausing and resuming act only while the player service reports that it is
                // running.
                if(ServiceInfo.playerServiceState){


                    // Requires countDownStatus and nowCurrent to hold values; the remaining
                    // seconds and the original maximum are carried into the paused state, so
                    // resuming continues where it stopped.
                    if(CountDownState.countDownStatus.value!!.countDownStatus == CountDownStatus.START){
                        val nowCurrent = CountDownState.nowCurrent.value!!
                        val maxProgress = CountDownState.countDownStatus.value!!.countdownMax

                        CountDownState.countDownStatus.postValue(
                            CountDownState.CountDownStateClass(
                                countDownStatus = CountDownStatus.PAUSED,
                                nowCurrent = nowCurrent,
                                countdownMax = maxProgress
                            )
                        )

                        // The shown shutdown time is recomputed from the remaining seconds, as if
                        // the countdown ran on from now.
                        val offTime = getTimeDateOffset(nowCurrent)
                        view.findViewById<TextView>(R.id.tv_countdown_shutdown_time).text = "${getString(R.string.vecerka_off)} $offTime"
                        this.setText(getString(R.string.refresh))
                    }
                    // Because the postValue above is deferred, this check still sees the state
                    // from before the click, so one click toggles only once.
                    if(CountDownState.countDownStatus.value!!.countDownStatus == CountDownStatus.PAUSED){
                        val nowCurrent = CountDownState.nowCurrent.value!!
                        val maxProgress = CountDownState.countDownStatus.value!!.countdownMax

                        CountDownState.countDownStatus.postValue(
                            CountDownState.CountDownStateClass(
                                countDownStatus = CountDownStatus.START,
                                nowCurrent = nowCurrent,
                                countdownMax = maxProgress
                            )
                        )
                        this.setText(getString(R.string.pozastavit))
                    }
                }
            }
        }

        // Bound to the view lifecycle, so updates stop when the view is destroyed; each tick sets
        // the bar and the rounded-up hours and minutes left.
        CountDownState.nowCurrent.observe(viewLifecycleOwner, Observer<Int> { cd ->
            updateProgressbar(cd)
            val tvCurrent = view.findViewById<TextView>(R.id.text_view_progress)
            tvCurrent.text = getDurationString(cd)

        })

        // Restores the counter when a countdown is running or paused; a null state falls through
        // to the else branch.
        when(  CountDownState.countDownStatus.value?.countDownStatus  ){
            CountDownStatus.START -> {
                CountDownState.countDownStatus.value?.let {
                    showCounter(view, it.countdownMax )
                }
            }
            CountDownStatus.PAUSED -> {
                CountDownState.countDownStatus.value?.let {
                    showCounter(view, it.countdownMax)
                }
            }
            else -> {}
        }

        view.findViewById<TextView>(R.id.tv_cancel_vecerka).setOnClickListener {
            // Zeroes the shared state and returns to the pickers.
            CountDownState.countDownStatus.postValue(
                CountDownState.CountDownStateClass(
                    countDownStatus = CountDownStatus.RESET,
                    nowCurrent = 0,
                    countdownMax = 0
                )
            )
            showSet()
        }

        view.findViewById<TextView>(R.id.tv_vecerka_login).setOnClickListener {  (activity as MainActivity?)?.showLogInActivity()  }

        view.findViewById<TextView>(R.id.tv_vecerka_create).setOnClickListener { (activity as MainActivity?)?.showSignUpActivity() }



        // Bound after the listeners above but before showOnState, which reads them; the listeners
        // use them only on later clicks.
        llNoLogged = view.findViewById(R.id.ll_notLogged)
        llVecerkaSet = view.findViewById(R.id.ll_vecerka_set)
        llVecerkaCountDown = view.findViewById(R.id.ll_vecerka_cout)

        showOnState()
    }

    /**
     * Chooses the visible section from the login and countdown state. When the user is logged in
     * and the state is not RESET, it keeps the layout the restore step already set. Requires
     * countDownStatus to hold a value.
     */
    fun showOnState(){
        if(!LogIn.isLogged()) {
            showNoLogged()
        }else{
            if(CountDownState.countDownStatus.value!!.countDownStatus == CountDownStatus.RESET)
                showSet()
        }
    }


    fun showNoLogged(){
            llVecerkaSet.visibility = View.GONE
            llVecerkaCountDown.visibility = View.GONE
            llNoLogged.visibility = View.VISIBLE
        // Showing the log-in prompt also stops any active countdown by posting RESET, unless the
        // state is already reset.
        if(CountDownState.countDownStatus.value!!.countDownStatus != CountDownStatus.RESET) {
            CountDownState.countDownStatus.postValue(
                CountDownState.CountDownStateClass(
                    countDownStatus = CountDownStatus.RESET,
                    nowCurrent = 0,
                    countdownMax = 0
                )
            )
        }

    }

    fun showSet( ){
        llNoLogged.visibility = View.GONE
        llVecerkaCountDown.visibility = View.GONE
        llVecerkaSet.visibility = View.VISIBLE

    }

    /**
     * Switches to the counter section and fills it from the current remaining seconds, with max as
     * the bar's full length; requires nowCurrent to hold a value.
     */
    fun showCounter(view: View, max : Int){
        view.findViewById<LinearLayout>(R.id.ll_vecerka_set).apply {
            visibility = View.GONE
        }
        view.findViewById<LinearLayout>(R.id.ll_vecerka_cout).apply {
            visibility = View.VISIBLE
        }



        progressBar.max = max
        val nowCurrent = CountDownState.nowCurrent.value!!
        progressBar.progress = nowCurrent

        val offTime = getTimeDateOffset(nowCurrent)
        view.findViewById<TextView>(R.id.tv_countdown_shutdown_time).apply {
            this.text = "${getString(R.string.vecerka_off)} $offTime"
        }

        view.findViewById<TextView>(R.id.text_view_progress).apply {
            text = getDurationString(nowCurrent)
        }

    }

    fun updateProgressbar(value  : Int)   {
        progressBar.progress = value
    }

    /**
     * Adds offset seconds to the current time and formats the result as 24-hour HH:mm in the
     * default time zone; at 22:30 with 5400 it returns 00:00.
     */
    fun getTimeDateOffset( offset : Int):String{
        val setFormat = SimpleDateFormat("HH:mm")
        var c: Calendar = Calendar.getInstance()
        c.time = Date()
        c.add(Calendar.SECOND, offset)
        return setFormat.format(c.time)
    }


    /**
     * Adding 59 before dividing rounds up to the whole minute: 61 becomes 120, giving 00 : 02, and
     * 3599 becomes 3658, giving 01 : 00.
     */
    private fun getDurationString(seconds: Int): String {

        val hours = (seconds + 59) / 3600
        val minutes = (((seconds + 59) % 3600) / 60)

        return "${hours.toString().padStart(2, '0')} : ${minutes.toString().padStart(2, '0')}"
    }

}

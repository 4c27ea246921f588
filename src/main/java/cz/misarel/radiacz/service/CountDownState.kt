package cz.misarel.radiacz.service

import androidx.lifecycle.MutableLiveData

object CountDownState {

    /**
     * The CountDownStateClass fields are vars, so changing them in place notifies no observer
     * until the value is set again.
     */
    private val countdownStatusLiveData = MutableLiveData(CountDownStateClass())
    private val nowCurrent = MutableLiveData(0)

    fun getCountDownStatus(): MutableLiveData<CountDownStateClass> {
        return countdownStatusLiveData
    }
    fun getNowCurrent() : MutableLiveData<Int> {
        return nowCurrent
    }

    data class CountDownStateClass(
        var countDownStatus: CountDownStatus = CountDownStatus.RESET,
        var countdownVal: Int = 0,
        var countdownMax: Int = 0
    )

}

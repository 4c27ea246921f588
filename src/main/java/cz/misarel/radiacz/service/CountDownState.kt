/*
 * Process-wide LiveData for a countdown: one holds the whole state, starting as RESET with zero
 * counts, and one holds the current count alone.
 */
package cz.misarel.radiacz.service

import androidx.lifecycle.MutableLiveData

object CountDownState {

    private val countdownStatusLiveData = MutableLiveData(CountDownStateClass())
    val nowCurrent = MutableLiveData(0)

    val countDownStatus: MutableLiveData<CountDownStateClass> get() {
        return countdownStatusLiveData
    }

    /**
     * The fields are var, so changing one in place does not notify observers; set a new value to
     * do that.
     */
    data class CountDownStateClass(
        var countDownStatus: CountDownStatus = CountDownStatus.RESET,
        var nowCurrent: Int = 0,
        var countdownMax: Int = 0
    )

}

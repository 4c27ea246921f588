/*
 * Keeps in memory a flag for whether the player service is marked running and a stored peek size,
 * starting at false and zero.
 */
package cz.misarel.radiacz.service

object ServiceInfo {

    private var isServiceRunning : Boolean = false
    private var navSizePeek : Int = 0

    /**
     * These calls only change the flag; they do not start or stop the service itself.
     */
    fun startPlayerService () {
        isServiceRunning = true
    }

    fun stopPlayerService () {
        isServiceRunning = false
    }

    val playerServiceState : Boolean get() {
        return isServiceRunning
    }

    var sizePeek: Int get() {
        return navSizePeek
    }

    set(size) {
        navSizePeek = size
    }

}

package cz.misarel.radiacz.service

object ServiceInfo {

    /**
     * Only a flag set by callers; it never checks whether the service actually runs.
     */
    private var isServiceRunning : Boolean = false
    private var navSizePeek : Int = 0

    fun startPlayerService () {
        isServiceRunning = true
    }

    fun stopPlayerService () {
        isServiceRunning = false
    }

    fun getPlayerServiceState() : Boolean {
        return isServiceRunning
    }

    fun getSizePeek(): Int {
        return navSizePeek
    }

    fun setSizePeek(size: Int) {
        navSizePeek = size
    }

}

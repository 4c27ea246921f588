/*
 * Names the three phases of a countdown: started, paused or reset.
 */
package cz.misarel.radiacz.service

enum class CountDownStatus {
    START, PAUSED, RESET;
}

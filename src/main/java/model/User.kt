/*
 * Holds the colleague data and the state codes the user row is coloured by. In the tests,
 * STATE_RINGING shows in call_early, STATE_TALKING in call_active, and 0 in white.
 */
package model

/**
 * A colleague to transfer to. The avatar value names the stored avatar image; empty when there is
 * none.
 */
class User(val id: String,
           val firstName: String,
           val lastName: String,
           val extension: String,
           val avatar: String,
           val isAvailable: Boolean,
           val state: Int) {

    companion object {
        const val STATE_RINGING = 1
        const val STATE_RINGING_IN_USE = 2
        const val STATE_IN_USE = 3
        const val STATE_BUSY = 4
        const val STATE_ON_HOLD = 5
        const val STATE_TALKING = 6
    }
}

package cz.misarel.radiacz.data

import cz.misarel.radiacz.data.model.LoggedInUser

import java.io.IOException
import java.util.UUID

/**
 * Class that handles authentication w/ login credentials and retrieves user information.
 */
class LoginDataSource {

    /**
     * Never throws; any failure comes back as Result.Error instead.
     */
    fun login(username: String, password: String): Result<LoggedInUser> {
        return try {
            // TODO: handle loggedInUser authentication
            val fakeUser = LoggedInUser(UUID.randomUUID().toString(), "Jane Doe")
            Result.Success(fakeUser)
        } catch (e: Throwable) {
            // Catching Throwable wraps Errors too, each as an IOException with the original as
            // cause.
            Result.Error(IOException("Error logging in", e))
        }
    }

    fun logout() {
        // TODO: revoke authentication
    }
}

package cz.misarel.radiacz.data

/**
 * A generic class that holds either a result value or an error.
 */
sealed class Result<out T : Any> {

    data class Success<out T : Any>(val data: T) : Result<T>()
    /**
     * Result<Nothing> lets an Error stand in for any Result<T>, because T is covariant.
     */
    data class Error(val exception: Exception) : Result<Nothing>()

    override fun toString(): String {
        /**
         * The when needs no else branch, since the sealed class has only these two subclasses.
         */
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}

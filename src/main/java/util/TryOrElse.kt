package util

/**
 * Runs [block] and returns its result, or the result of [fallback] when [block] throws.
 */
fun <T> tryOrElse(block: () -> T, fallback: () -> T): T {
    return try {
        block()
    } catch (e: Exception) {
        fallback()
    }
}

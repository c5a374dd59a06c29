/*
 * Returns block's value or, on any Exception but not an Error, the fallback's value.
 */
package app.util

/**
 * Runs block; when it throws, the fallback's value is used instead.
 */
inline fun <T> tryOrDefault(block: () -> T, fallback: () -> T): T {
    return try {
        block()
    } catch (e: Exception) {
        fallback()
    }
}


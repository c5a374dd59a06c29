package app.util

/**
 * Runs [main] and returns its result, or the result of [fallback] when [main] throws.
 */
fun runWithFallback(main: () -> Int, fallback: () -> Int): Int {
    return try {
        main()
    } catch (e: Exception) {
        fallback()
    }
}

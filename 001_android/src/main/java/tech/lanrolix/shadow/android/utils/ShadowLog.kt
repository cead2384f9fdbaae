package tech.lanrolix.shadow.android.utils

import android.util.Log

private const val MAX_LOG_LENGTH = 4000

/**
 * Send a verbose log message. The severity log level of the message is below debug.
 *
 * @param message the message you would like logged.
 * @param tag the tag you wish to identify the log statement with.
 * @param t a throwable exception
 * @param stack_trace include stack trace?
 */
fun v(message: String?, tag: String? = null, t: Throwable? = null, stack_trace: Boolean = true) {

    var msg = message

    if (stack_trace) {
        // Index into the current thread's stack. Which frame it hits depends on how many frames
        // lie between this function and the code that called it, so calling through another
        // wrapper or moving this block into a helper shifts the reported location.
        val stackDepth = 4
        val stackTraceElements = Thread.currentThread().stackTrace
        // It can be null when the frame carries no file info, and then prints as "null".
        val fileName = stackTraceElements[stackDepth].fileName
        val methodName = stackTraceElements[stackDepth].methodName
        val lineNumber = stackTraceElements[stackDepth].lineNumber
        // Upper-cases the first character with the default locale, e.g. "onCreate" becomes
        // "OnCreate". An empty method name would throw here.
        val capitalizedMethodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1)
        // E.g. "(MainActivity.kt:42) OnCreate() - loaded". A null message prints as "null" here,
        // but stays null when stack_trace is false.
        msg = "($fileName:$lineNumber) $capitalizedMethodName() - $message"
    }
    // The functions below pass DEBUG to ASSERT, then 8, in rising order.
    ShadowLog.log(msg, tag, t, Log.VERBOSE, false)
}

/**
 * Send a debug log message.
 *
 * @param message the message you would like logged.
 * @param tag the tag you wish the log statement to identify with.
 * @param t a throwable exception.
 * @param stack_trace if the stack trace should be logged as well.
 */
fun d(message: String?, tag: String? = null, t: Throwable? = null, stack_trace: Boolean = true) {


    var msg = message
    if (stack_trace) {
        // Same caller lookup and message format as in v, so the depth of 4 must be kept in step
        // with it.
        val stackDepth = 4
        val stackTraceElements = Thread.currentThread().stackTrace
        val fileName = stackTraceElements[stackDepth].fileName
        val methodName = stackTraceElements[stackDepth].methodName
        val lineNumber = stackTraceElements[stackDepth].lineNumber
        val capitalizedMethodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1)
        msg = "($fileName:$lineNumber) $capitalizedMethodName() - $message"
    }
    ShadowLog.log(msg, tag, t, Log.DEBUG, false)
}

/**
 * Send an info log message.
 *
 * @param message the message you would like logged.
 * @param tag the tag you wish the log statement to identfy with.
 * @param t a throwable exception.
 * @param stack_trace if the stack trace should be logged as well.
 */
fun i(message: String?, tag: String? = null, t: Throwable? = null, stack_trace: Boolean = true) {
    var msg = message

    if (stack_trace) {
        val stackDepth = 4
        val stackTraceElements = Thread.currentThread().stackTrace
        val fileName = stackTraceElements[stackDepth].fileName
        val methodName = stackTraceElements[stackDepth].methodName
        val lineNumber = stackTraceElements[stackDepth].lineNumber
        val capitalizedMethodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1)
        msg = "($fileName:$lineNumber) $capitalizedMethodName() - $message"
    }
    ShadowLog.log(msg, tag, t, Log.INFO, false)
}

/**
 * Send a warn log message.
 *
 * @param message the message you would like logged.
 * @param tag the tag you wish the log statement to identfy with.
 * @param t a throwable exception.
 * @param stack_trace if the stack trace should be logged as well.
 */
fun w(message: String?, tag: String? = null, t: Throwable? = null, stack_trace: Boolean = true) {
    var msg = message

    if (stack_trace) {
        val stackDepth = 4
        val stackTraceElements = Thread.currentThread().stackTrace
        val fileName = stackTraceElements[stackDepth].fileName
        val methodName = stackTraceElements[stackDepth].methodName
        val lineNumber = stackTraceElements[stackDepth].lineNumber
        val capitalizedMethodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1)
        msg = "($fileName:$lineNumber) $capitalizedMethodName() - $message"
    }
    ShadowLog.log(msg, tag, t, Log.WARN, false)
}

/**
 * Send an error log message.
 *
 * @param message the message you would like logged.
 * @param tag the tag you wish the log statement to identfy with.
 * @param t a throwable exception.
 * @param stack_trace if the stack trace should be logged as well.
 */
fun e(message: String?, tag: String? = null, t: Throwable? = null, stack_trace: Boolean = true) {
    var msg = message

    if (stack_trace) {
        val stackDepth = 4
        val stackTraceElements = Thread.currentThread().stackTrace
        val fileName = stackTraceElements[stackDepth].fileName
        val methodName = stackTraceElements[stackDepth].methodName
        val lineNumber = stackTraceElements[stackDepth].lineNumber
        val capitalizedMethodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1)
        msg = "($fileName:$lineNumber) $capitalizedMethodName() - $message"
    }
    ShadowLog.log(msg, tag, t, Log.ERROR, false)
}

/**
 * Send an assert log message.
 *
 * @param message the message you would like logged.
 * @param tag the tag you wish the log statement to identfy with.
 * @param t a throwable exception.
 * @param stack_trace if the stack trace should be logged as well.
 */
fun a(message: String?, tag: String? = null, t: Throwable? = null, stack_trace: Boolean = true) {
    var msg = message

    if (stack_trace) {
        val stackDepth = 4
        val stackTraceElements = Thread.currentThread().stackTrace
        val fileName = stackTraceElements[stackDepth].fileName
        val methodName = stackTraceElements[stackDepth].methodName
        val lineNumber = stackTraceElements[stackDepth].lineNumber
        val capitalizedMethodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1)
        msg = "($fileName:$lineNumber) $capitalizedMethodName() - $message"
    }
    ShadowLog.log(msg, tag, t, Log.ASSERT, false)
}

/**
 * Send a wtf log message.
 *
 * @param message the message you would like logged.
 * @param tag the tag you wish the log statement to identfy with.
 * @param t a throwable exception.
 * @param stack_trace if the stack trace should be logged as well.
 */
fun wtf(message: String?, tag: String? = null, t: Throwable? = null, stack_trace: Boolean = true) {
    var msg = message

    if (stack_trace) {
        val stackDepth = 4
        val stackTraceElements = Thread.currentThread().stackTrace
        val fileName = stackTraceElements[stackDepth].fileName
        val methodName = stackTraceElements[stackDepth].methodName
        val lineNumber = stackTraceElements[stackDepth].lineNumber
        val capitalizedMethodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1)
        msg = "($fileName:$lineNumber) $capitalizedMethodName() - $message"
    }
    // 8 is one above android.util.Log.ASSERT, outside the android.util.Log priority constants.
    ShadowLog.log(msg, tag, t, 8, false)
}

object ShadowLog {
    private const val DEFAULT_TAG = "ShadowLog"

    /**
     * Writes to android.util.Log at priority, 8 going to Log.wtf. A message longer than
     * MAX_LOG_LENGTH is split over several writes, or cut to the first one when truncate is set.
     */
    fun log(message: String?, tag: String?, t: Throwable?, priority: Int, truncate: Boolean) {
        val logTag = tag ?: DEFAULT_TAG
        val text = listOfNotNull(message, t?.let { Log.getStackTraceString(it) }).joinToString("\n")
        val chunks = text.chunked(MAX_LOG_LENGTH).ifEmpty { listOf("") }
        for (chunk in if (truncate) chunks.take(1) else chunks) {
            if (priority == 8) Log.wtf(logTag, chunk) else Log.println(priority, logTag, chunk)
        }
    }
}

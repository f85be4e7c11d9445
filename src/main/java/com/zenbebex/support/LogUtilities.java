package com.zenbebex.support;

import java.util.Arrays;

/**
 * Helpers for trace logging.
 */
public final class LogUtilities
{
    private static final StackWalker s_walker = StackWalker.getInstance();

    private LogUtilities()
    {
    }

    /**
     * Traces the entrance of the calling method with its arguments, when the logger is enabled for
     * the finest level; otherwise does nothing.
     *
     * @param in_log  The logger, may be null.
     * @param in_args The arguments of the entered method.
     */
    public static void logFunctionEntrance(ILogger in_log, Object... in_args)
    {
        // It returns before the stack is walked, so disabled tracing costs only this check.
        if (null == in_log || !in_log.isTraceEnabled())
        {
            return;
        }
        // skip(1) passes over this method, leaving the caller as the first frame. With no frame
        // left the names become empty.
        StackWalker.StackFrame caller = s_walker.walk(frames -> frames.skip(1).findFirst().orElse(null));
        String className = (null == caller) ? "" : caller.getClassName();
        String methodName = (null == caller) ? "" : caller.getMethodName();
        // deepToString also prints nested arrays, so arguments ("a", 2) give "Entering m[a, 2]".
        in_log.trace(className, methodName, "Entering " + methodName + Arrays.deepToString(in_args));
    }
}

/*
 * Sends a boolean result to the shell's callback as a Boolean.
 */
package com.lt.plugin;

public class ResultHelper {
    public static void sendResult(boolean result, ICallback callback) {
        callback.call(result);
    }
}

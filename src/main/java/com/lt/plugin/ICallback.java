package com.lt.plugin;

/** Handed in by the shell with each call; receives the call's result. */
public interface ICallback {
    /**
     * Takes the result as Object; ResultHelper hands in a boxed Boolean.
     */
    void call(Object result);
}

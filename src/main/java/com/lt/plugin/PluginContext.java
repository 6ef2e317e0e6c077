package com.lt.plugin;

import android.content.Context;
import android.content.ContextWrapper;

/** The shell's context, as a plug-in method receives it. */
public class PluginContext extends ContextWrapper {
    /**
     * Every call goes through to base; nothing is overridden.
     */
    public PluginContext(Context base) {
        super(base);
    }
}

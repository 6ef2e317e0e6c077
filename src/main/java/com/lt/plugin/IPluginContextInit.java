package com.lt.plugin;

import android.content.Context;

/** The shell calls this on each plug-in at start-up, after attachApplication. */
public interface IPluginContextInit {
    /**
     * The tests pass either the Application or a PluginContext here.
     */
    void start(Context context);
}

package com.lt.plugin;

import android.app.Application;

/** The shell calls this on each plug-in at start-up, before start. */
public interface IPluginApplicationInit {
    /**
     * In the tests, PBdMtj writes its session file only once start follows.
     */
    void attachApplication(Application application);
}

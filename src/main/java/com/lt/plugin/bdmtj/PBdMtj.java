/*
 * Turns on StatService analytics when start is called with a context, first marking collection as
 * authorized by the user and then starting the service.
 */
package com.lt.plugin.bdmtj;

import android.app.Application;
import android.content.Context;

import com.baidu.mobstat.StatService;
import com.lt.plugin.IPluginApplicationInit;
import com.lt.plugin.IPluginContextInit;
import com.lt.plugin.IPluginStatistics;

public class PBdMtj implements IPluginApplicationInit,IPluginContextInit,IPluginStatistics{
    private boolean started=false;

    @Override
    public void start(Context context) {
        StatService.setAuthorizedState(context, true);
        StatService.start(context);
        started=true;
    }

    @Override
    public void attachApplication(Application pluginContext) {

    }
}

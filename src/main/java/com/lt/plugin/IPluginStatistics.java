package com.lt.plugin;

/** Marks a plug-in that collects usage statistics. */
public interface IPluginStatistics {
}

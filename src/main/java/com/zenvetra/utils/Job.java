/*
 * Plain data holder for one job: its id, parent id, XML, platform, type and name.
 */
package com.zenvetra.utils;

public class Job {
    public String ParentJobID;
    public String JobID;
    public String JobXml;
    public String Platform;
    public String Type;
    public String JobName;
}

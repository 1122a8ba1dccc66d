/*
 * Declares two shared string constants whose values start with _up_.
 */
package com.garvalio.framework.message;

public class ComomConstant {
    public final static String START_TIME = "_up_startTime";
    public final static String EDN_TIME = "_up_endTime";
}

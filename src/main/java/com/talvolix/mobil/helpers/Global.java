/*
 * Process-wide static settings: a debug flag fixed at true and a retry counter that every caller
 * shares through its get, set, increment and reset methods.
 */
package com.talvolix.mobil.helpers;

public final class Global
{
    public static final boolean DEBUG = true;
    public static int mTryCount = 0;

    public static int getTryCount()
    {
        return mTryCount;
    }

    public static void setTryCount(int mTryCount)
    {
        Global.mTryCount = mTryCount;
    }

    public static void incTryCount()
    {
        Global.mTryCount++;
    }

    public static void resetTryCount()
    {
        Global.mTryCount = 0;
    }

}

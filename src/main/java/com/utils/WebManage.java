/*
 * Holds one static Context; the test expects the game activity there after launch.
 */
package com.utils;

import android.content.Context;

public class WebManage {
    public static Context mcontext = null;
}

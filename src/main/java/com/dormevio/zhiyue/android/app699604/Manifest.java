/*
 * Holds the app's custom permission name as a constant string.
 */
package com.dormevio.zhiyue.android.app699604;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService = "getui.permission.GetuiService";
    }
}

/*
 * Exposes one permission name string as a compile-time constant for other code to reference.
 */
package com.zenbefen.android.chinablue.variety;

public final class Manifest
{

    public static final class permission
    {

        public static final String JPUSH_MESSAGE = "com.zenbefen.android.chinablue.variety.permission.JPUSH_MESSAGE";
    }
}

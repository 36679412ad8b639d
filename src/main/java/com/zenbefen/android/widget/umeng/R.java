package com.zenbefen.android.widget.umeng;

public final class R
{

    public static final class id
    {

        public static final int content = 0x7f0a000f;
        public static final int title = 0x7f0a000e;
    }

}

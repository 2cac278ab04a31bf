package com.umeng.message;

import android.content.Context;

/* Stands in for Umeng push's PushAgent: the push service can't be had here, so it is never enabled. */
public class PushAgent {
    public static PushAgent getInstance(Context context) {
        return new PushAgent();
    }

    public boolean isEnabled() {
        return false;
    }

    public void setAlias(String alias, String type) {
    }
}

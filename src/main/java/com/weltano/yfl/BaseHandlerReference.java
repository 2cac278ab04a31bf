/*
 * Main-thread Handler that holds its owner weakly and passes each message to the subclass together
 * with that owner.
 */
package com.weltano.yfl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有者的 Handler，持有者被回收后不再处理消息
 */
public abstract class BaseHandlerReference<T> extends Handler {
    private final WeakReference<T> mReference;

    public BaseHandlerReference(T reference) {
        // Always bound to the main looper, whichever thread constructs it.
        super(Looper.getMainLooper());
        mReference = new WeakReference<>(reference);
    }

    @Override
    public void handleMessage(Message msg) {
        T reference = mReference.get();
        // Once the owner has been collected, messages are dropped silently.
        if (reference != null) {
            handleMessage(reference, msg);
        }
    }

    public abstract void handleMessage(T reference, Message msg);
}

// Stand-in for the host: the hidden framework interface that Fresco 0.9.0 implements,
// which Android SDK 35 no longer has. On the test classpath only, not in the app.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}

// Stand-in for the Netroid library's response cache: parsed responses kept in memory by cache
// key until they expire.
package com.duowan.mobile.netroid;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {
    private final Map<String, Entry> mEntries = new ConcurrentHashMap<String, Entry>();

    public Object get(String key) {
        Entry entry = mEntries.get(key);
        return entry == null || entry.expires < System.currentTimeMillis() ? null : entry.data;
    }

    public void put(String key, Object data, long expireMillis) {
        mEntries.put(key, new Entry(data, System.currentTimeMillis() + expireMillis));
    }

    /** Removing a key from this set removes its entry. */
    public Set<String> keys() {
        return mEntries.keySet();
    }

    public void clear() {
        mEntries.clear();
    }

    private static class Entry {
        final Object data;
        final long expires;

        Entry(Object data, long expires) {
            this.data = data;
            this.expires = expires;
        }
    }
}

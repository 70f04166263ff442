package com.ixteza.utils.concurrent;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Hands out one lock object per name, shared by all threads.
 */
public final class StringLock
{
    private static final ConcurrentMap<String, Object> LOCKS = new ConcurrentHashMap<String, Object>();

    /**
     * Private constructor.
     */
    private StringLock()
    {
    }

    /**
     * Gets the lock object for a name: the same object for equal names, and different objects
     * for different names.
     *
     * @param name the name to get the lock object for
     * @return the lock object corresponding to the supplied name
     */
    public static Object get(String name)
    {
        Object lock = new Object();
        Object existing = LOCKS.putIfAbsent(name, lock);
        return existing == null ? lock : existing;
    }
}

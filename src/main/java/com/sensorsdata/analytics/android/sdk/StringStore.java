package com.sensorsdata.analytics.android.sdk;

/**
 * Provides strings by resource ID and resource lookups by name.
 */
public interface StringStore {
    /**
     * @return The string associated with resourceId
     */
    public String getString(int resourceId);

    /**
     * @return The integer associated with name
     */
    public int getInt(String name);

    /**
     * @return true if resourceName is known to this store, false otherwise.
     */
    public boolean contains(String resourceName);
}

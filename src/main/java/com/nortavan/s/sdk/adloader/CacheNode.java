/*
 * Holds one cached value with its key, store time and lifetime in seconds. A node expires once the
 * whole seconds since putTime exceed that lifetime. Nodes can only be made through the factories,
 * and two nodes are equal when their keys match, whatever their data.
 */
package com.nortavan.s.sdk.adloader;

import java.util.UUID;

public class CacheNode<T> {

    public String key; //唯一的ID

    public T data;
    /**
     * Epoch milliseconds, since isExpired subtracts it from System.currentTimeMillis(); left at 0,
     * a node counts as expired almost at once.
     */
    public long putTime;
    public int maxCacheSeconds; //过期时间，秒
    public int priority;
    public boolean pinned = false;

    /**
     * Shared node with no key set; equals and hashCode both dereference key, so they cannot be
     * used on it.
     */
    public static final CacheNode EMPTY = new CacheNode();

    /**
     * Gives the node a random UUID string as its key, so two such nodes are unequal in practice.
     */
    public static CacheNode createRandom() {
        return create(UUID.randomUUID().toString());
    }

    public static CacheNode create(String key) {
        CacheNode ret = new CacheNode();
        ret.key = key;
        return ret;
    }

    /**
     * Private so nodes come only from create or createRandom, which set the key.
     */
    private CacheNode() {
    }

    public boolean isExpired() {
        // Whole elapsed seconds, truncated: 10,999 ms gives 10. With maxCacheSeconds 10 that is
        // not expired (10 < 10 is false); 11,000 ms gives 11 and is expired.
        int s = (int)((System.currentTimeMillis() - putTime) / 1000);
        return maxCacheSeconds < s;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CacheNode{");
        sb.append("id='").append(key).append('\'');
        sb.append(", data=").append(data);
        sb.append(", putTime=").append(putTime);
        sb.append(", maxCacheSeconds=").append(maxCacheSeconds);
        // Expiry is worked out again at each toString call, so the same node can print differently
        // over time.
        sb.append(", isExpired=").append(isExpired());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CacheNode cacheNode = (CacheNode)o;

        // Identity rests on key alone, so two nodes with the same key but different data are
        // equal, and a node without a key throws here.
        return key.equals(cacheNode.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}

package com.jalmedex.xml.utils;

/**
 * Counts how a cache of parsers is used: leases served from the cache (hits), leases that had to
 * create a parser (misses), and parsers given back (returns).
 */
public class ParserCacheStats {
    private final String name;
    private int hits;
    private int misses;
    private int returns;

    public ParserCacheStats(String name) {
        this.name = name;
    }

    public synchronized void cacheHit() {
        hits++;
    }

    public synchronized void cacheMiss() {
        misses++;
    }

    public synchronized void cacheReturn() {
        returns++;
    }

    public synchronized String toString() {
        return name + " cache: hits=" + hits + ", misses=" + misses + ", returns=" + returns;
    }
}

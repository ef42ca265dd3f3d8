/*
 * Implements Guava's Cache for String keys and TelbetixDataStructure values while storing nothing:
 * puts and invalidations do nothing, lookups find nothing, size is zero and the map views are
 * empty, so every lookup is a miss.
 */
package com.telbetix.api.apiservice.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheStats;
import com.google.common.collect.ImmutableMap;

import it.zenviro.transformer.TelbetixDataStructure;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Not actually caching anything...
 */

public class DummyCache implements Cache<String, TelbetixDataStructure> {
	 @Override
  public @Nullable TelbetixDataStructure getIfPresent(Object key) {
    // Every key is a miss, so callers must be ready for null.
    return null;
  }

 @Override
 public TelbetixDataStructure get(String key, Callable<? extends TelbetixDataStructure> loader) throws ExecutionException {
    return null;
  }

 /**
  * Nothing is present, so the map is empty.
  */
 public ImmutableMap<String, TelbetixDataStructure> getAllPresent(Iterable<?> keys) {
	  return ImmutableMap.of();
 }

  @Override
  public void put(String key, TelbetixDataStructure value) {
  }

  public void putAll(Map<? extends String, ? extends TelbetixDataStructure> m) {
  }

  public void invalidate(Object key) {
  }

  public void invalidateAll(Iterable<?> keys) {
  }

  public void invalidateAll() {
  }

  public long size() {
    // Always zero, since put keeps nothing.
    return 0;
  }

  public CacheStats stats() {
    return null;
  }

  /**
   * An empty map, since put stores nothing.
   */
  public ConcurrentMap<String, TelbetixDataStructure> asMap() {
    // A new map on each call, so anything written into it is lost and never reaches this cache.
    return new ConcurrentHashMap<>();
  }

  public void cleanUp() {
  }
}

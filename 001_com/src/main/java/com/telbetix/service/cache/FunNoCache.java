/*
 * Implements ServiceFunCache with the same members as FunCache, but its map is never filled. As a
 * result, get returns null, containsKey returns false, keySet is empty and clear has nothing to
 * remove. The miss counter is the only state that changes, through incrementMissCount and
 * resetMissCount.
 */
package com.telbetix.service.cache;

import it.zenviro.transformer.TelbetixDataStructure;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.enterprise.context.SessionScoped;

/**
 * Same contract as FunCache, but put keeps nothing, so every lookup misses.
 */
@SessionScoped
public class FunNoCache implements ServiceFunCache {

	private static final long serialVersionUID = 1L;
	
	private final Map<String, CacheElement> cache = new HashMap<>();
	
	private int missCount;
	
	@Override
	public CacheElement get(String fun, boolean increase) {
		// Because the map stays empty, this lookup yields null and the hit-count branch is never
		// taken.
		CacheElement el = cache.get(fun);
		if (el != null && increase) {
			el.incrementHitCount();
		}
		return el;
	}
	
	@Override
	public boolean containsKey(String fun) {
		return cache.containsKey(fun);
	}
	
	@Override
	public void put(String fun, TelbetixDataStructure data) {
		// Nothing is kept, so results are never served again.
	}
	
	@Override
	public void clear() {
		cache.clear();
	}
	
	@Override
	public Set<String> keySet() {
		return cache.keySet();
	}
	
	@Override
	public int getMissCount() {
		return missCount;
	}
	
	@Override
	public void incrementMissCount() {
		missCount++;
	}
	
	@Override
	public void resetMissCount() {
		missCount = 0;
	}
}

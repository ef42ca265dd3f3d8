/*
 * Contract for a per-key store of TelbetixDataStructure results, with a hit count on each element
 * and one miss counter; FunCache keeps entries and FunNoCache keeps none.
 */
package com.telbetix.service.cache;

import it.zenviro.transformer.TelbetixDataStructure;

import java.io.Serializable;
import java.util.Set;

public interface ServiceFunCache extends Serializable {

	public CacheElement get(String fun, boolean increase);
	
	public boolean containsKey(String fun);
	
	public void put(String fun, TelbetixDataStructure data);
	
	public void clear();
	
	public Set<String> keySet();
	
	public int getMissCount();
	
	public void incrementMissCount();
	
	public void resetMissCount();
}

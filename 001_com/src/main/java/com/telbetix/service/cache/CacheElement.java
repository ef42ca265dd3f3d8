/*
 * Pairs a cached TelbetixDataStructure with the key it was stored under and a mutable hit count.
 * The key and data are fixed at construction, and the count starts at zero.
 */
package com.telbetix.service.cache;

import it.zenviro.transformer.TelbetixDataStructure;

import java.io.Serializable;

public class CacheElement implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private final String fun;
	
	private final TelbetixDataStructure data;
	
	private int hitCount;
	
	public CacheElement(String fun, TelbetixDataStructure data) {
		this.fun = fun;
		this.data = data;
	}
	
	public void incrementHitCount() {
		hitCount++;
	}

	public String getFun() {
		return fun;
	}

	public TelbetixDataStructure getData() {
		return data;
	}

	public int getHitCount() {
		return hitCount;
	}

	public void setHitCount(int hitCount) {
		this.hitCount = hitCount;
	}	
}

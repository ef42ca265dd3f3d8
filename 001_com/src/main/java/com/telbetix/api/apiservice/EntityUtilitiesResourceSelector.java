/*
 * Maps an API version name, via Enum.valueOf, to one TelbetixApiEntityUtilities instance created
 * with the enum; v1 is the only version.
 */
package com.telbetix.api.apiservice;

import com.telbetix.api.apiservice.v1.TelbetixApiEntityUtilities;

public enum EntityUtilitiesResourceSelector {
	v1 (new TelbetixApiEntityUtilities());

	
	private final TelbetixApiEntityUtilities impl;
	
    private EntityUtilitiesResourceSelector(TelbetixApiEntityUtilities impl) {
        this.impl = impl;
    }

	public TelbetixApiEntityUtilities getImpl() {
		return impl;
	}
}

/*
 * Maps an API version name, via Enum.valueOf, to one TelbetixApiEntityManagement instance created
 * with the enum; v1 is the only version.
 */
package com.telbetix.api.apiservice;

import com.telbetix.api.apiservice.v1.TelbetixApiEntityManagement;

public enum EntityManagementResourceSelector {
	v1 (new TelbetixApiEntityManagement());

	
	private final TelbetixApiEntityManagement impl;
	
    private EntityManagementResourceSelector(TelbetixApiEntityManagement impl) {
        this.impl = impl;
    }

	public TelbetixApiEntityManagement getImpl() {
		return impl;
	}
}

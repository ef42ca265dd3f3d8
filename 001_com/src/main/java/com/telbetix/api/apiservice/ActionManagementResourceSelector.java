/*
 * Maps an API version name, via Enum.valueOf, to one TelbetixApiActionManagement instance created
 * with the enum; v1 is the only version.
 */
package com.telbetix.api.apiservice;

import com.telbetix.api.apiservice.v1.TelbetixApiActionManagement;

public enum ActionManagementResourceSelector {
	v1 (new TelbetixApiActionManagement());

	
	private final TelbetixApiActionManagement impl;
	
    private ActionManagementResourceSelector(TelbetixApiActionManagement impl) {
        this.impl = impl;
    }

	public TelbetixApiActionManagement getImpl() {
		return impl;
	}
}

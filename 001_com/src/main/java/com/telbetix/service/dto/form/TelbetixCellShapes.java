/*
 * Fixed set of cell shape codes, each a constant with no extra data.
 */
package com.telbetix.service.dto.form;

public enum TelbetixCellShapes {
		ACP,
		BTL,
		BTN,
		GRA,
		CHK,
		CHI,
		CLP,
		CMB,
		EDT,
		GAU,
		IMG,
		INC,
		INF,
		KNB,
		AML,
		CML,
		PGB,
		RAD,
		RTG,
		SWT, 
		ITX
}

/*
 * Satisfies LanguageService without translating anything, so every lookup yields null.
 */
package com.telbetix.apiservice.language;

import com.telbetix.service.commons.LanguageService;

public class DummyLanguageService implements LanguageService {

	private static final long serialVersionUID = 1L;

	@Override
	public String getTranslation(String key, String language, Object... values) {
		// Key, language and values are all ignored, whatever is passed.
		return null;
	}

}

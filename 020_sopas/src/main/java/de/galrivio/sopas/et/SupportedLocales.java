/*
 * Lists the UI languages as enum constants, each wrapping a Locale, plus a shared observable
 * property for the current choice that starts at ENGLISH. getAll returns the locales in
 * declaration order as a read-only list, and getByLocale maps a Locale back to a constant.
 */
package de.galrivio.sopas.et;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public enum SupportedLocales {

	ENGLISH(Locale.ENGLISH),
	GERMAN(Locale.GERMAN),
	FRENCH(Locale.FRENCH),
	ITALIAN(Locale.ITALIAN),
	SPANISH(new Locale("es")),
	RUSSIAN(new Locale("ru")),
	CHINESE(Locale.SIMPLIFIED_CHINESE),
	PORTUGESE(new Locale("pt")),
	JAPANESE(Locale.JAPANESE),
	CZECH(new Locale("cs"));

	private final Locale m_locale;

	/**
	 * Public and mutable, so any code can change the current language, and listeners on the
	 * property see each change.
	 */
	public static ObjectProperty<SupportedLocales> ms_currentLocale;

	static {
		ms_currentLocale = new SimpleObjectProperty<>(ENGLISH);
	}

	SupportedLocales(Locale locale) {
		this.m_locale = locale;
	}

	public Locale getLocale() {
		return this.m_locale;
	}

	public static List<Locale> getAll() {
		List<Locale> l_locales = new ArrayList<>();
		for (SupportedLocales l_value : SupportedLocales.values()) {
			l_locales.add(l_value.getLocale());
		}
		return Collections.unmodifiableList(l_locales);
	}

	public static SupportedLocales getByLocale(Locale locale) {
		for (SupportedLocales l_value : SupportedLocales.values()) {
			// Only the language code is compared, so country and variant are ignored: a German
			// locale for Austria yields GERMAN, and any Chinese locale yields CHINESE. A language
			// with no constant yields null.
			if (l_value.getLocale().getLanguage().equals(locale.getLanguage())) {
				return l_value;
			}
		}

		return null;
	}

}

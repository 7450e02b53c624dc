/*
 * Holds a static table of per-type constants: default value, minimum, maximum and fixed-length
 * flag. The table is filled once in the static initialiser through a small builder that drops
 * unset entries, and getValue is the single read path. Keys are either JAXB classes or element
 * names, so callers pass whichever one identifies their type.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.typesystem.definition.IULIntType;
import de.galrivio.sopas.udd.jaxb.cid.TArray;
import de.galrivio.sopas.udd.jaxb.cid.TBool;
import de.galrivio.sopas.udd.jaxb.cid.TBoolX;
import de.galrivio.sopas.udd.jaxb.cid.TEnumX;
import de.galrivio.sopas.udd.jaxb.cid.TString;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fixed per-type defaults, limits and fixed-length flags, keyed by the JAXB type class, or by the
 * element name where several elements share one class (TNumeric, TEnum, TNumericX). All maps
 * are read-only once the class is initialised.
 */
final class PredefinedValues {

	/**
	 * The outer key is a Class or a String; each inner map holds only the kinds that were set for
	 * that key.
	 */
	private static final Map<Object, Map<ValueClass, Object>> ENTRIES;

	static {
		final Map<Object, Map<ValueClass, Object>> l_entries =
				new HashMap<Object, Map<ValueClass, Object>>();

		l_entries.put(TBool.class, new Builder().defaultValue(Boolean.FALSE).build());
		l_entries.put(TString.class, new Builder().defaultValue("").fixedLength(true).build());
		// Each entry's boxed Java type is wide enough for its range, so unsigned types use the
		// next wider type. For example, USInt is held as Short with maximum 255, UInt as Integer
		// up to 65535, and UDInt as Long up to 4294967295, so callers casting a value must expect
		// these classes.
		l_entries.put("SInt",
				new Builder()
					.defaultValue((byte) 0).minValue((byte) -128).maxValue((byte) 127)
					.build());
		l_entries.put("USInt",
				new Builder()
					.defaultValue((short) 0).minValue((short) 0).maxValue((short) 255)
					.build());
		l_entries.put("Int",
				new Builder()
					.defaultValue((short) 0).minValue((short) -32768).maxValue((short) 32767)
					.build());
		l_entries.put("UInt",
				new Builder().defaultValue(0).minValue(0).maxValue(65535).build());
		l_entries.put("DInt",
				new Builder()
					.defaultValue(0).minValue(Integer.MIN_VALUE).maxValue(Integer.MAX_VALUE)
					.build());
		l_entries.put("UDInt",
				new Builder().defaultValue(0L).minValue(0L).maxValue(4294967295L).build());
		l_entries.put("LInt",
				new Builder()
					.defaultValue(0L).minValue(Long.MIN_VALUE).maxValue(Long.MAX_VALUE)
					.build());
		l_entries.put("ULInt",
				new Builder()
					.defaultValue(IULIntType.ULINT_MIN_VALUE)
					.minValue(IULIntType.ULINT_MIN_VALUE).maxValue(IULIntType.ULINT_MAX_VALUE)
					.build());
		// The minimum is the most negative finite value, -Float.MAX_VALUE, not Float.MIN_VALUE,
		// which is the smallest positive float.
		l_entries.put("Real",
				new Builder()
					.defaultValue(0.0f)
					.minValue(-Float.MAX_VALUE)
					.maxValue(Float.MAX_VALUE)
					.build());
		l_entries.put("LReal",
				new Builder()
					.defaultValue(0.0)
					.minValue(-Double.MAX_VALUE)
					.maxValue(Double.MAX_VALUE)
					.build());
		// Enum entries carry only a default, so MIN_VALUE and MAX_VALUE lookups for them return
		// null.
		l_entries.put("Enum8", new Builder().defaultValue(0).build());
		l_entries.put("Enum16", new Builder().defaultValue(0).build());
		l_entries.put(TBoolX.class, new Builder().defaultValue(Boolean.FALSE).build());
		// Signed 16 bit entry
		l_entries.put("IntX",
				new Builder()
					.defaultValue((short) 0).minValue((short) -32768).maxValue((short) 32767)
					.build());
		// Unsigned 16 bit entry
		l_entries.put("UIntX",
				new Builder().defaultValue(0).minValue(0).maxValue(65535).build());
		l_entries.put(TEnumX.class, new Builder().defaultValue(0).build());
		// Arrays have only the fixed-length flag, so a DEFAULT_VALUE lookup for TArray returns
		// null.
		l_entries.put(TArray.class, new Builder().fixedLength(true).build());

		ENTRIES = Collections.unmodifiableMap(l_entries);
	}

	private static final class Builder {
		private /* @Nullable */ Object m_defaultValue;
		private /* @Nullable */ Object m_minValue;
		private /* @Nullable */ Object m_maxValue;
		private /* @Nullable */ Boolean m_fixedLength;

		Builder() {
		}

		/* @NonNull */
		Builder defaultValue(/* @Nullable */ final Object defaultValue) {
			m_defaultValue = defaultValue;
			return this;
		}

		/* @NonNull */
		Builder minValue(/* @Nullable */ final Object minValue) {
			m_minValue = minValue;
			return this;
		}

		/* @NonNull */
		Builder maxValue(/* @Nullable */ final Object maxValue) {
			m_maxValue = maxValue;
			return this;
		}

		/* @NonNull */
		Builder fixedLength(final boolean fixedLength) {
			m_fixedLength = fixedLength;
			return this;
		}

		/* @NonNull */
		Map<ValueClass, Object> build() {
			// Null fields are left out instead of stored, so a missing kind shows up as null from
			// getValue; fixedLength is a Boolean so that unset can be told apart from false.
			final HashMap<ValueClass, Object> l_ret = new HashMap<ValueClass, Object>();

			if (m_defaultValue != null) {
				l_ret.put(ValueClass.DEFAULT_VALUE, m_defaultValue);
			}
			if (m_maxValue != null) {
				l_ret.put(ValueClass.MAX_VALUE, m_maxValue);
			}
			if (m_minValue != null) {
				l_ret.put(ValueClass.MIN_VALUE, m_minValue);
			}
			if (m_fixedLength != null) {
				l_ret.put(ValueClass.FIX_LENGTH, m_fixedLength);
			}
			return Collections.unmodifiableMap(l_ret);
		}
	}

	private PredefinedValues() {
	}

	/**
	 * Throws NullPointerException for a class or element name that has no entry. Returns null
	 * when it has no value of the requested kind.
	 */
	static Object getValue(final /* @NonNull */ Object key,
			final /* @NonNull */ ValueClass valueClass) {
		return ENTRIES.get(key).get(valueClass);
	}
}

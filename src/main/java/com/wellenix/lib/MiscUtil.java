/*
 * Small helpers: an integer parser that returns a default instead of throwing, a platform
 * API-level check, and checks for directly implemented interfaces.
 */
package com.wellenix.lib;

import android.os.Build;

public final class MiscUtil {

	/**
	 * Accumulates negatively, as Integer.parseInt does, so Integer.MIN_VALUE fits. Null, empty, a
	 * leading '+' or other non-digit, a lone '-' and overflow give defaultValue. Parsing stops at
	 * the first later non-digit, so "42x" gives 42 and "-5x" gives -5.
	 */
	public static int parseIntOrDefault(String str, int defaultValue) {
		int result = defaultValue;

		if (str == null) return result;

		final boolean negative;
		final int radix = 10;
		int i = 0, len = str.length();
		int limit = -Integer.MAX_VALUE;
		int multmin, digit;

		if (len > 0) {
			char firstChar = str.charAt(0);
			if (firstChar < '0') {
				if (firstChar == '-') {
					negative = true;
					limit = Integer.MIN_VALUE;
				} else {
					return result;
				}

				if (len == 1)
					return result;
				i++;
			} else {
				negative = false;
			}

			multmin = limit / radix;
			if (i < len) {
				digit = Character.digit(str.charAt(i++), radix);
				if (digit < 0)
					return result;
				else
					result = -digit;
			}

			while (i < len) {
				digit = Character.digit(str.charAt(i++),radix);
				if (digit < 0)
					break;
				// on overflow, fall back to the default value
				if (result < multmin) {
					// For the positive case the default is pre-negated, so the final negation
					// returns defaultValue.
					result = negative ? defaultValue : -defaultValue;
					break;
				}
				result *= radix;
				if (result < limit + digit) {
					result = negative ? defaultValue : -defaultValue;
					break;
				}
				result -= digit;
			}

			return negative ? (i > 1 ? result : defaultValue) : -result;
		}

		return result;
	}

	public static final boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static final boolean classImplements(final Class c, final Class iface) {
		if (iface != null && c != null) {
			// Only interfaces that c declares itself count, compared by identity; those of
			// superclasses or superinterfaces do not.
			for (Class cc : c.getInterfaces()) {
				if (cc == iface)
					return true;
			}
		}
		return false;
	}

	public static final boolean objectImplements(final Object o, final Class iface) {
		if (o != null) {
			Class c = o.getClass();
			if (iface != null && c != null) {
				for (Class cc : c.getInterfaces()) {
					if (cc == iface)
						return true;
				}
			}
		}
		return false;
	}

}

/*
 * Orders int arrays by their first element, ascending; compare casts both objects to int[], so any
 * other type throws ClassCastException.
 */
package com.wellenix.weather.data.weather;

import java.util.Comparator;

final class IntArrayComparator implements Comparator {
    public static int compareFirst(final int [] lhs, final int [] rhs) {
        return lhs[0] - rhs[0];
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        return compareFirst((int [])lhs, (int [])rhs);
    }
}

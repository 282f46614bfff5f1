/*
 * Mutable pair of integer x and y coordinates.
 */
package com.wellenix.weather.ui.citypicker;

final class Point {
    int x;
    int y;
}

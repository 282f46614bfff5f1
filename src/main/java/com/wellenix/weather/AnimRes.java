/*
 * Holds ten named int constants, ANIM_FIRST through ANIM_TENTH, whose values rise by one in name
 * order. Being static final constant expressions, they are inlined into any class that reads them.
 */
package com.wellenix.weather;

public final class AnimRes {

    public static final int ANIM_FIRST = 2130968576;
    public static final int ANIM_SECOND = 2130968577;
    public static final int ANIM_THIRD = 2130968578;
    public static final int ANIM_FOURTH = 2130968579;
    public static final int ANIM_FIFTH = 2130968580;
    public static final int ANIM_SIXTH = 2130968581;
    public static final int ANIM_SEVENTH = 2130968582;
    public static final int ANIM_EIGHTH = 2130968583;
    public static final int ANIM_NINTH = 2130968584;
    public static final int ANIM_TENTH = 2130968585;
}

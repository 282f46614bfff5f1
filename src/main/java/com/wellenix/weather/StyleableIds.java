package com.wellenix.weather;

/**
 * Arrays of attribute ids, plus int indexes into them.
 */
public final class StyleableIds
{
    /**
     * 0x7f01 marks attributes defined by this package. The other arrays hold framework attributes
     * under 0x0101.
     */
    public static final int[] DRAGGABLE_LIST_VIEW = { 0x7f010000, 0x7f010001, 0x7f010002 };
    /**
     * The order of ids here fixes what each index means. Reordering changes which attribute an
     * index reads.
     */
    public static final int[] LABEL           = { 0x01010095, 0x01010096, 0x01010097, 0x01010098, 0x010100af, 0x0101014f };
    public static final int[] PAGE_SLIDER     = { 0x010100c4 };

    /**
     * Each index must be below the length of the array it reads. DRAGGABLE_LIST_VIEW has 3 entries,
     * LABEL has 6 and PAGE_SLIDER has 1.
     */
    public static final int   STYLEABLE_B     = 2;
    public static final int   STYLEABLE_C     = 1;
    public static final int   STYLEABLE_D     = 0;
    /**
     * Indexes 3 to 5 (F, G, H) fit only LABEL.
     */
    public static final int   STYLEABLE_F     = 4;
    public static final int   STYLEABLE_G     = 5;
    public static final int   STYLEABLE_H     = 3;
    public static final int   STYLEABLE_I     = 0;
    public static final int   STYLEABLE_J     = 2;
    public static final int   STYLEABLE_K     = 1;
    public static final int   STYLEABLE_M     = 0;
}

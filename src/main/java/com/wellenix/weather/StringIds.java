/*
 * Declares 139 int constants under the high half 0x7f09, whose low halves fill 0x0000 to 0x008a
 * exactly once each, so every value in that span belongs to one name and 0x7f09008b is the first
 * unused. Name order and value order differ: several name groups are scattered across the span,
 * and neighbouring names often take adjacent values in reverse, so a value cannot be inferred from
 * where its name sits in the list.
 */
package com.wellenix.weather;

public final class StringIds
{
    /**
     * STRING_B_UPPER at 0x008a holds the highest value in the class; the _UPPER names also hold
     * 0x0061 to 0x006d and 0x0076 to 0x007e outright, plus 0x0085, 0x0086 and 0x0089.
     */
    public static final int STRING_A_UPPER                     = 0x7f090089;
    public static final int STRING_B_UPPER                     = 0x7f09008a;
    public static final int STRING_C_UPPER                     = 0x7f090086;
    public static final int STRING_D_UPPER                     = 0x7f090085;
    /**
     * STRING_E_UPPER to STRING_M_UPPER share the nine values 0x0076 to 0x007e; ordered by value
     * they run F, E, G, I, J, M, H, K, L.
     */
    public static final int STRING_E_UPPER                     = 0x7f090077;
    public static final int STRING_F_UPPER                     = 0x7f090076;
    public static final int STRING_G_UPPER                     = 0x7f090078;
    public static final int STRING_H_UPPER                     = 0x7f09007c;
    public static final int STRING_I_UPPER                     = 0x7f090079;
    public static final int STRING_J_UPPER                     = 0x7f09007a;
    public static final int STRING_K_UPPER                     = 0x7f09007d;
    public static final int STRING_L_UPPER                     = 0x7f09007e;
    public static final int STRING_M_UPPER                     = 0x7f09007b;
    /**
     * STRING_N_UPPER through STRING_Z_UPPER, thirteen names, hold 0x0061 to 0x006d; STRING_R_UPPER
     * is lowest at 0x0061, and U to Z run 0x0064 to 0x0069 in letter order.
     */
    public static final int STRING_N_UPPER                     = 0x7f09006a;
    public static final int STRING_O_UPPER                     = 0x7f09006b;
    public static final int STRING_P_UPPER                     = 0x7f090062;
    public static final int STRING_Q_UPPER                     = 0x7f090063;
    public static final int STRING_R_UPPER                     = 0x7f090061;
    public static final int STRING_S_UPPER                     = 0x7f09006c;
    public static final int STRING_T_UPPER                     = 0x7f09006d;
    public static final int STRING_U_UPPER                     = 0x7f090064;
    public static final int STRING_V_UPPER                     = 0x7f090065;
    public static final int STRING_W_UPPER                     = 0x7f090066;
    public static final int STRING_X_UPPER                     = 0x7f090067;
    public static final int STRING_Y_UPPER                     = 0x7f090068;
    public static final int STRING_Z_UPPER                     = 0x7f090069;
    /**
     * STRING_A at 0x004b lies inside the band 0x0047 to 0x0051 that it shares with STRING_b to
     * STRING_k, between STRING_f at 0x004a and STRING_h at 0x004c.
     */
    public static final int STRING_A                           = 0x7f09004b;
    /**
     * STRING_aa to STRING_ag hold 0x005a to 0x0060 with no other name in that range, but not in
     * letter order: aa is lowest at 0x005a and ad highest at 0x0060.
     */
    public static final int STRING_aa                          = 0x7f09005a;
    public static final int STRING_ab                          = 0x7f09005e;
    public static final int STRING_ac                          = 0x7f09005f;
    public static final int STRING_ad                          = 0x7f090060;
    public static final int STRING_ae                          = 0x7f09005c;
    public static final int STRING_af                          = 0x7f09005b;
    public static final int STRING_ag                          = 0x7f09005d;
    /**
     * From STRING_ah on, values scatter over the lower part of the span; ah, ai and aj take
     * 0x002c, 0x002b and 0x002a, one step down per name.
     */
    public static final int STRING_ah                          = 0x7f09002c;
    public static final int STRING_ai                          = 0x7f09002b;
    public static final int STRING_aj                          = 0x7f09002a;
    public static final int STRING_ak                          = 0x7f09003a;
    public static final int STRING_al                          = 0x7f090039;
    /**
     * The same downward step between neighbours recurs in pairs such as am/an at 0x001a/0x0019,
     * ap/aq at 0x0012/0x0011 and av/aw at 0x000e/0x000d.
     */
    public static final int STRING_am                          = 0x7f09001a;
    public static final int STRING_an                          = 0x7f090019;
    public static final int STRING_ao                          = 0x7f090032;
    public static final int STRING_ap                          = 0x7f090012;
    public static final int STRING_aq                          = 0x7f090011;
    public static final int STRING_ar                          = 0x7f090031;
    public static final int STRING_as                          = 0x7f090010;
    public static final int STRING_at                          = 0x7f09000f;
    public static final int STRING_au                          = 0x7f090030;
    public static final int STRING_av                          = 0x7f09000e;
    public static final int STRING_aw                          = 0x7f09000d;
    public static final int STRING_ax                          = 0x7f090008;
    public static final int STRING_ay                          = 0x7f090036;
    public static final int STRING_az                          = 0x7f09002e;
    public static final int STRING_aA                          = 0x7f090009;
    public static final int STRING_aB                          = 0x7f090007;
    public static final int STRING_aC                          = 0x7f090035;
    /**
     * The values 0x0000 to 0x0007 belong to aB, aD, aE, aF, aG, aH, aI and aP; STRING_aE at 0x0000
     * is the bottom of the whole span.
     */
    public static final int STRING_aD                          = 0x7f090001;
    public static final int STRING_aE                          = 0x7f090000;
    public static final int STRING_aF                          = 0x7f090005;
    public static final int STRING_aG                          = 0x7f090004;
    public static final int STRING_aH                          = 0x7f090002;
    public static final int STRING_aI                          = 0x7f090003;
    public static final int STRING_aJ                          = 0x7f09001b;
    public static final int STRING_aK                          = 0x7f09003c;
    public static final int STRING_aL                          = 0x7f09003b;
    public static final int STRING_aM                          = 0x7f09001d;
    public static final int STRING_aN                          = 0x7f09001c;
    public static final int STRING_aO                          = 0x7f09002d;
    public static final int STRING_aP                          = 0x7f090006;
    public static final int STRING_aQ                          = 0x7f09000b;
    public static final int STRING_aR                          = 0x7f090037;
    public static final int STRING_aS                          = 0x7f09002f;
    public static final int STRING_aT                          = 0x7f09000c;
    public static final int STRING_aU                          = 0x7f09000a;
    public static final int STRING_aV                          = 0x7f09003e;
    public static final int STRING_aW                          = 0x7f09003d;
    public static final int STRING_aX                          = 0x7f09001f;
    public static final int STRING_aY                          = 0x7f09001e;
    public static final int STRING_aZ                          = 0x7f090014;
    /**
     * Together with STRING_A, STRING_b to STRING_k fill 0x0047 to 0x0051, with STRING_k lowest at
     * 0x0047 and STRING_i highest at 0x0051.
     */
    public static final int STRING_b                           = 0x7f090049;
    public static final int STRING_c                           = 0x7f09004d;
    public static final int STRING_d                           = 0x7f090050;
    public static final int STRING_e                           = 0x7f09004f;
    public static final int STRING_f                           = 0x7f09004a;
    public static final int STRING_g                           = 0x7f09004e;
    public static final int STRING_h                           = 0x7f09004c;
    public static final int STRING_i                           = 0x7f090051;
    public static final int STRING_j                           = 0x7f090048;
    public static final int STRING_k                           = 0x7f090047;
    /**
     * STRING_l and STRING_m take 0x0072 and 0x0073 in letter order, between STRING_bE at 0x0071
     * and STRING_bI at 0x0074.
     */
    public static final int STRING_l                           = 0x7f090072;
    public static final int STRING_m                           = 0x7f090073;
    /**
     * STRING_n to STRING_r hold 0x0055 to 0x0059, with r lowest and p highest.
     */
    public static final int STRING_n                           = 0x7f090057;
    public static final int STRING_o                           = 0x7f090058;
    public static final int STRING_p                           = 0x7f090059;
    public static final int STRING_q                           = 0x7f090056;
    public static final int STRING_r                           = 0x7f090055;
    /**
     * STRING_s to STRING_z use 0x007f to 0x0084 plus 0x0087 and 0x0088; the two values in between,
     * 0x0085 and 0x0086, belong to STRING_D_UPPER and STRING_C_UPPER.
     */
    public static final int STRING_s                           = 0x7f090087;
    public static final int STRING_t                           = 0x7f090088;
    public static final int STRING_u                           = 0x7f090080;
    public static final int STRING_v                           = 0x7f09007f;
    public static final int STRING_w                           = 0x7f090082;
    public static final int STRING_x                           = 0x7f090081;
    public static final int STRING_y                           = 0x7f090083;
    public static final int STRING_z                           = 0x7f090084;
    /**
     * Within the b-group, bd/be, bi/bj, bm/bn and br/bs are neighbouring pairs placed one value
     * apart in reverse, e.g. bd at 0x0040 and be at 0x003f.
     */
    public static final int STRING_ba                          = 0x7f090033;
    public static final int STRING_bb                          = 0x7f090015;
    public static final int STRING_bc                          = 0x7f090013;
    public static final int STRING_bd                          = 0x7f090040;
    public static final int STRING_be                          = 0x7f09003f;
    public static final int STRING_bf                          = 0x7f090021;
    public static final int STRING_bg                          = 0x7f090020;
    public static final int STRING_bh                          = 0x7f090023;
    public static final int STRING_bi                          = 0x7f090042;
    public static final int STRING_bj                          = 0x7f090041;
    public static final int STRING_bk                          = 0x7f090024;
    public static final int STRING_bl                          = 0x7f090022;
    public static final int STRING_bm                          = 0x7f090046;
    public static final int STRING_bn                          = 0x7f090045;
    public static final int STRING_bo                          = 0x7f090029;
    public static final int STRING_bp                          = 0x7f090028;
    public static final int STRING_bq                          = 0x7f090026;
    public static final int STRING_br                          = 0x7f090044;
    public static final int STRING_bs                          = 0x7f090043;
    public static final int STRING_bt                          = 0x7f090027;
    public static final int STRING_bu                          = 0x7f090025;
    public static final int STRING_bv                          = 0x7f090017;
    public static final int STRING_bw                          = 0x7f090038;
    public static final int STRING_bx                          = 0x7f090034;
    public static final int STRING_by                          = 0x7f090018;
    public static final int STRING_bz                          = 0x7f090016;
    /**
     * STRING_bA to STRING_bC hold 0x0052 to 0x0054, directly above STRING_i at 0x0051.
     */
    public static final int STRING_bA                          = 0x7f090054;
    public static final int STRING_bB                          = 0x7f090052;
    public static final int STRING_bC                          = 0x7f090053;
    /**
     * STRING_bD to STRING_bI fill the holes left between the _UPPER values: 0x006e and 0x006f go
     * to bF and bG, 0x0070 and 0x0071 to bD and bE, and 0x0074 and 0x0075 to bI and bH.
     */
    public static final int STRING_bD                          = 0x7f090070;
    public static final int STRING_bE                          = 0x7f090071;
    public static final int STRING_bF                          = 0x7f09006e;
    public static final int STRING_bG                          = 0x7f09006f;
    public static final int STRING_bH                          = 0x7f090075;
    /**
     * STRING_bI is the last name declared, but its 0x0074 is not the highest value; that is
     * STRING_B_UPPER at 0x008a.
     */
    public static final int STRING_bI                          = 0x7f090074;

};

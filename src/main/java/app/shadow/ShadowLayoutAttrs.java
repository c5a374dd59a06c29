/*
 * Holds a shadow layout's attribute id array and named index constants, each constant giving a
 * position within that array.
 */
package app.shadow;

public final class ShadowLayoutAttrs {
    public static final int ShadowLayout_isShadowed = 0;
    public static final int ShadowLayout_shadowLayoutBlur = 1;
    public static final int ShadowLayout_shadowLayoutColor = 2;
    public static final int ShadowLayout_shadowLayoutDx = 3;
    public static final int ShadowLayout_shadowLayoutDy = 4;
    public static final int ShadowLayout_shadowLayoutSpread = 5;

    /**
     * The six ids line up with the six index constants above, so ShadowLayout_shadowLayoutDx (3)
     * selects the fourth entry.
     */
    public static final int[] ShadowLayout =
            { 2130968930
                        , 2130969113
                        , 2130969114
                        , 2130969115
                        , 2130969116
                        , 2130969117};
}

package com.ixlerel.dev16586.app793250;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Colours read from themes: a theme's text colours and a colour attribute of the current theme.
 */
public final class ThemeUtils
{
    /**
     * The resource (such as a theme) that an attribute of the context's theme refers to, or 0.
     */
    public static int resolveThemeResource(Context context, int attr)
    {
        return ActivityUtils.getThemeAttributeResourceId(context.getTheme(), attr);
    }

    /**
     * The primary and secondary text colours of the theme, 0 where it sets none.
     */
    public static int[] getThemeColors(Context context, int themeId)
    {
        return readColors(context.obtainStyledAttributes(themeId,
                new int[] {android.R.attr.textColorPrimary, android.R.attr.textColorSecondary}));
    }

    public static int getPrimaryColor(int[] themeColors)
    {
        return themeColors[0];
    }

    public static int getSecondaryColor(int[] themeColors, int primaryColor)
    {
        return themeColors[1] != 0 ? themeColors[1] : primaryColor;
    }

    public static int getAttributeColor(Context context, int attr)
    {
        return readColors(context.obtainStyledAttributes(new int[] {attr}))[0];
    }

    private static int[] readColors(TypedArray array)
    {
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
        return colors;
    }
}

package com.ixlerel.dev16586.app793250;

/**
 * A dashboard item tapped and not yet launched, and the taps counted since the last launch.
 */
public final class ItemClickState
{
    public static boolean pending;
    public static int counter;
}

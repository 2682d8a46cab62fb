/*
 * Null-tolerant equality helpers: two nulls are equal, and a null never equals a non-null object.
 */
package com.mivorio.dev214032.app202681;

public final class Comparisons
{
    public static boolean longsEqual(long a, long b)
    {
        return a == b;
    }

    public static boolean objectsEqual(Object a, Object b)
    {
        if (a == null)
        {
            return b == null;
        }
        else
        {
            return a.equals(b);
        }
    }
}

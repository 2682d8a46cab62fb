/*
 * Folds an object into a running hash with multiplier 37. Null adds 0, and arrays are folded
 * element by element, recursing into nested arrays.
 */
package com.mivorio.dev214032.app202681;

import java.lang.reflect.Array;

public final class HashUtil
{
    public static int combineHash(int currentHash, Object object)
    {
        int result;
        if (object == null)
        {
            result = (currentHash * 37) + 0;
        }
        else if (!object.getClass().isArray())
        {
            result = (currentHash * 37) + object.hashCode();
        }
        else
        {
            // An empty array leaves the hash unchanged, whereas null multiplies it by 37.
            result = currentHash;
            int arrayLength = Array.getLength(object);
            for (int i = 0; i < arrayLength; i++)
            {
                result = combineHash(result, Array.get(object, i));
            }
        }

        return result;
    }
}

/*
 * Holds a stream's title and name, both "" until set.
 */
package com.mivorio.dev214032.app202681;

final class StreamInfo
{
    String title;
    String name;

    StreamInfo()
    {
        title = "";
        name = "";

    }
}

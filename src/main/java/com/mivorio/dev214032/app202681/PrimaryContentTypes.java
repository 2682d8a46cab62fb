/*
 * Four fixed strings in a list from Arrays.asList, which cannot grow or shrink; adding to it
 * throws UnsupportedOperationException.
 */
package com.mivorio.dev214032.app202681;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of MPEG audio, sent as a plain stream without in-band headers.
 */
final class PrimaryContentTypes {
    static final List<String> types = Arrays.asList("audio/mpeg", "audio/mp3", "audio/mpeg3", "audio/x-mpeg");
}

package com.mivorio.dev214032.app202681;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of Ogg audio, sent as a plain stream without in-band headers.
 */
final class TertiaryContentTypes {
    static final List<String> types = Arrays.asList("audio/ogg", "application/ogg", "audio/vorbis", "audio/opus");
}

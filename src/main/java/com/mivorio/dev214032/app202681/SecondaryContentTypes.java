/*
 * A static, fixed-size list of four MIME type strings; Arrays.asList keeps them in the order
 * written here.
 */
package com.mivorio.dev214032.app202681;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of AAC audio, sent as a plain stream without in-band headers.
 */
final class SecondaryContentTypes {
    static final List<String> types = Arrays.asList("audio/aac", "audio/aacp", "audio/x-aac", "audio/mp4");
}

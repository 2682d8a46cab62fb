/*
 * Like the other content type holders, this is a fixed-size list of four lower-case MIME type
 * strings.
 */
package com.mivorio.dev214032.app202681;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of other audio, sent as a plain stream without in-band headers.
 */
final class QuaternaryContentTypes {
    static final List<String> types = Arrays.asList("audio/wav", "audio/x-wav", "audio/flac", "audio/x-ms-wma");
}

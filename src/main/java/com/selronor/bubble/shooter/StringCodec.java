package com.selronor.bubble.shooter;

/**
 * Non-decoding stand-in: the strings handed to decode are hidden strings, which by the project's
 * rule stay hidden, so this class decodes nothing and decode always throws.
 */
public final class StringCodec {

    public static String decode(String encoded) {
        throw new UnsupportedOperationException("StringCodec is a non-decoding stand-in; hidden strings stay hidden");
    }
}

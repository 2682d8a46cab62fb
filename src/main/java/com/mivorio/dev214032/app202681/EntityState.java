/*
 * Decodes HTML character entities one char at a time. next takes the current state and one char,
 * appends to entityBuffer while an entity is open, and returns the state that follows. The caller
 * keeps the returned state and both ring buffers between calls. decode rewrites entityBuffer in
 * place and uses outputBuffer as scratch space.
 */
package com.mivorio.dev214032.app202681;

/**
 * EntityReader's states. An entity is gathered in entityBuffer from its '&'; at its ';' the buffer
 * is replaced by the entity's character, or kept as it stands when the entity is unknown, and
 * flushed; an entity cut off by the end of input is decoded the same way. A character that can't
 * be part of an entity flushes what was gathered unchanged.
 */
public enum EntityState {
    NORMAL, IN_AMP, IN_ENTITY, FLUSHING, FLUSHING_WITHIN_AMP;

    // "&#x10FFFF;" is the longest entity read.
    private static final int MAX_ENTITY_LENGTH = 10;

    public final boolean isInEntity() {
        return this == IN_AMP || this == IN_ENTITY;
    }

    /**
     * While an entity is gathered, characters are read without any being returned.
     */
    public final boolean isBuffering() {
        return isInEntity();
    }

    public final EntityState next(char c, CharRingBuffer outputBuffer, CharRingBuffer entityBuffer) {
        // From NORMAL or either FLUSHING state only '&' opens an entity; any other char gives
        // NORMAL and leaves entityBuffer untouched.
        if (!isInEntity()) {
            if (c == '&') {
                entityBuffer.append(c);
                return IN_AMP;
            }
            return NORMAL;
        }
        // Every char inside an entity is appended first, so the char that ends it is in
        // entityBuffer as well.
        entityBuffer.append(c);
        if (c == ';') {
            // size - 1 drops the ';': for "&lt;" the size is 4, the name is chars 1 to 3, "lt",
            // and the buffer becomes "<".
            decode(entityBuffer, outputBuffer, entityBuffer.size - 1);
            return FLUSHING;
        }
        if (c == '&') {
            return FLUSHING_WITHIN_AMP;
        }
        // '#' is allowed only right after '&'. The length test counts the '&', so "&#x10FFFF"
        // reaches size 9 and can still take its ';', while a tenth char that is not ';' flushes.
        if ((Character.isLetterOrDigit(c) || (c == '#' && this == IN_AMP)) && entityBuffer.size < MAX_ENTITY_LENGTH) {
            return IN_ENTITY;
        }
        return FLUSHING;
    }

    /**
     * Decodes in place an entity cut off by the end of input, "&name" without its ';', by the same
     * rules as one that ends in ';': an unknown or malformed one is kept as it stands.
     */
    static void decodeUnterminated(CharRingBuffer entityBuffer) {
        // nameEnd is the whole size because no ';' was read. The scratch buffer has the longest
        // entity's length, and a code point needs at most two chars.
        decode(entityBuffer, new CharRingBuffer(MAX_ENTITY_LENGTH), entityBuffer.size);
    }

    /**
     * Replaces "&name;" in entityBuffer, whose name ends before nameEnd, by its character, using
     * outputBuffer to hold the result.
     */
    private static void decode(CharRingBuffer entityBuffer, CharRingBuffer outputBuffer, int nameEnd) {
        String entity = entityBuffer.toString();
        String name = entity.substring(1, nameEnd);
        int codePoint = -1;
        if ("amp".equals(name)) {
            codePoint = '&';
        } else if ("lt".equals(name)) {
            codePoint = '<';
        } else if ("gt".equals(name)) {
            codePoint = '>';
        } else if ("quot".equals(name)) {
            codePoint = '"';
        } else if ("apos".equals(name)) {
            codePoint = '\'';
        } else if ("nbsp".equals(name)) {
            codePoint = '\u00a0';
        } else if (name.startsWith("#")) {
            try {
                boolean hex = name.startsWith("#x") || name.startsWith("#X");
                // Base 16 after "#x" or "#X", else base 10, so "#x41" and "#65" both give 65; a
                // malformed or overflowing number leaves codePoint at -1.
                codePoint = Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10);
            } catch (NumberFormatException e) {
            }
        }
        // -1 and values above 0x10FFFF fail here, so the text stays as read; a code point above
        // 0xFFFF becomes a surrogate pair of two chars.
        if (Character.isValidCodePoint(codePoint)) {
            outputBuffer.clear();
            for (char c : Character.toChars(codePoint)) {
                outputBuffer.append(c);
            }
            entityBuffer.clear();
            while (outputBuffer.size > 0) {
                entityBuffer.append(outputBuffer.poll());
            }
        }
    }
}

/*
 * Decodes character entities while reading. Each input char is fed to the EntityState machine,
 * which collects pending text in entityBuffer, and read() drains that buffer before it takes more
 * input. The bulk read calls read() once per char.
 */
package com.mivorio.dev214032.app202681;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A filter reader to convert character entities to plain text.
 */
public final class EntityReader extends FilterReader
{
    private EntityState state;
    private CharRingBuffer outputBuffer;
    private CharRingBuffer entityBuffer;

    public EntityReader(Reader reader)
    {
        super(reader);
        state = EntityState.NORMAL;
        outputBuffer = new CharRingBuffer(32);
        entityBuffer = new CharRingBuffer(32);
    }

    @Override
    public final int read() throws IOException
    {
        int nextInput;
        do
        {
            // While flushing inside an ampersand, buffered chars are returned one per call. A lone
            // remaining '&' is kept and the state goes back to IN_AMP, so that '&' can start a new
            // entity.
            if (state == EntityState.FLUSHING_WITHIN_AMP)
            {
                if (entityBuffer.size == 1)
                {
                    if (entityBuffer.peek() != '&')
                    {
                        return entityBuffer.poll();
                    }
                    state = EntityState.IN_AMP;
                }
                else if (entityBuffer.size > 0)
                {
                    return entityBuffer.poll();
                }
                else
                {
                    state = EntityState.NORMAL;
                }
            }
            else if (state == EntityState.FLUSHING)
            {
                if (entityBuffer.size > 0)
                {
                    return entityBuffer.poll();
                }
                state = EntityState.NORMAL;
            }

            // Reached only when nothing is left to flush, so the order of chars is kept.
            nextInput = in.read();
            EntityState nextState;
            if (nextInput != -1)
            {
                nextState = state.next((char) nextInput, outputBuffer, entityBuffer);
            }
            else
            {
                // At end of input, a half-read entity is decoded as far as it goes, and its chars
                // are flushed on the next passes before -1 is returned.
                if (state.isInEntity())
                {
                    EntityState.decodeUnterminated(entityBuffer);
                }
                if (entityBuffer.size > 0)
                {
                    nextState = EntityState.FLUSHING;
                }
                else
                {
                    nextState = EntityState.NORMAL;
                }
            }
            state = nextState;
        }
        while (state == EntityState.FLUSHING || state == EntityState.FLUSHING_WITHIN_AMP || state.isBuffering());
        return nextInput;
    }

    @Override
    public final int read(char[] userBuffer, int offset, int length) throws IOException
    {
        int limit = offset + length;
        int ch;
        int numRead;
        for (numRead = offset; numRead < limit; ++numRead)
        {
            ch = read();
            if (ch == -1)
            {
                break;
            }
            userBuffer[numRead] = (char) ch;
        }
        // Returns -1 only when no char was stored, which includes length 0. For example, offset 2,
        // length 5 and three chars before end of input leave numRead at 5 and return 3.
        return numRead - offset > 0 ? numRead - offset : -1;
    }

};

package com.melvirel.coe.util.io;

import java.io.IOException;
import java.io.Reader;

/**
 * A reader that gives at most a given number of characters of its source, then end of stream.
 * The source can be detached, so that closing this reader leaves it open.
 */
public class MaxLengthReader extends Reader
{
    /**
     * The reader to read from, or null once detached.
     */
    private Reader rSource;

    /**
     * The number of characters that may still be read.
     */
    private int iRemaining;

    /**
     * Creates a new reader.
     * 
     * @param rSource The reader to read from.
     * @param iMaxLength The maximum number of characters to read.
     */
    public MaxLengthReader(Reader rSource, int iMaxLength)
    {
        this.rSource = rSource;
        this.iRemaining = iMaxLength;
    }

    /**
     * @see java.io.Reader#read(char[], int, int)
     */
    @Override
    public int read(char[] caBuffer, int iOffset, int iLength)
        throws IOException
    {
        if (iRemaining <= 0 || rSource == null)
        {
            return -1;
        }

        int iRead = rSource.read(caBuffer, iOffset, Math.min(iLength, iRemaining));

        if (iRead > 0)
        {
            iRemaining -= iRead;
        }

        return iRead;
    }

    /**
     * Detaches the source from this reader. The source stays open, and this reader gives end of
     * stream from now on.
     * 
     * @param bSkipRest If true, the characters that were still allowed are first read from the
     *            source and dropped, so that the source stands after the limited part.
     * @throws IOException If skipping fails.
     */
    public void detachSource(boolean bSkipRest)
        throws IOException
    {
        if (bSkipRest)
        {
            char[] caBuffer = new char[1024];

            while (read(caBuffer, 0, caBuffer.length) > 0)
            {
            }
        }

        rSource = null;
    }

    /**
     * Closes the source, unless it is detached.
     * 
     * @see java.io.Reader#close()
     */
    @Override
    public void close()
        throws IOException
    {
        if (rSource != null)
        {
            rSource.close();
            rSource = null;
        }
    }
}

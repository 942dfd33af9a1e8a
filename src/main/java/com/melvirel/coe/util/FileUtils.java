package com.melvirel.coe.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * File and stream reading utilities.
 */
public class FileUtils
{
    /**
     * Reads the UTF-8 text of a resource found relative to the given class.
     * 
     * @param sResourceName The resource name, relative to the class's package.
     * @param cClass The class whose loader and package locate the resource.
     * @return The text of the resource.
     * @throws IOException If the resource does not exist or cannot be read.
     */
    public static String readTextResourceContents(String sResourceName, Class<?> cClass)
        throws IOException
    {
        InputStream isInput = cClass.getResourceAsStream(sResourceName);

        if (isInput == null)
        {
            throw new FileNotFoundException("Resource not found: " + sResourceName);
        }

        try
        {
            return readContents(new InputStreamReader(isInput, StandardCharsets.UTF_8));
        }
        finally
        {
            isInput.close();
        }
    }

    /**
     * Reads everything the reader gives up to its end. The reader is not closed.
     * 
     * @param rReader The reader to read.
     * @return The characters read.
     * @throws IOException If reading fails.
     */
    public static String readContents(Reader rReader)
        throws IOException
    {
        StringBuilder sbResult = new StringBuilder();
        char[] caBuffer = new char[4096];
        int iRead;

        while ((iRead = rReader.read(caBuffer)) != -1)
        {
            sbResult.append(caBuffer, 0, iRead);
        }

        return sbResult.toString();
    }
}

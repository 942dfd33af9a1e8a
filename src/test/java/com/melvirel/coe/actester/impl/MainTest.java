/*
 * Runs Main with a configuration file and checks what it writes to standard error: nothing for the
 * shipped file, and a message naming XMLException for a truncated one.
 */
package com.melvirel.coe.actester.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the program that builds a processor from a configuration file.
 */
public class MainTest
{
    @Rule
    public TemporaryFolder tfFolder = new TemporaryFolder();

    /**
     * Runs the program and returns what it printed to standard error.
     */
    private static String runMain(String sConfigFile)
    {
        PrintStream psErr = System.err;
        ByteArrayOutputStream baosErr = new ByteArrayOutputStream();

        // Standard error is swapped for a buffer and restored in finally, so later tests print
        // normally even when main throws.
        System.setErr(new PrintStream(baosErr, true));
        try
        {
            Main.main(new String[] { "o=example", sConfigFile });
        }
        finally
        {
            System.setErr(psErr);
        }
        return baosErr.toString();
    }

    @Test
    public void loadsShippedConfiguration()
    {
        // An empty string means the shipped configuration produced no error output at all.
        assertEquals("", runMain("test/setup/config1.xml"));
    }

    @Test
    public void printsXmlExceptionForMalformedFile() throws Exception
    {
        File fConfig = tfFolder.newFile("config.xml");
        // Both elements stay unclosed, so the file cannot be parsed.
        Files.write(fConfig.toPath(), "<config><soapprocessor>".getBytes());

        assertTrue(runMain(fConfig.getPath()).contains("XMLException"));
    }
}

/*
 * Opens files for buffered reading behind an injectable singleton.
 */
package com.gt.gtint.free.utils.factories;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class used to create other objects needed.
 */
@Singleton
public class StreamFactory
{
    @Inject
    public StreamFactory()
    {
    }

    public InputStream createFileInputStream(File file) throws FileNotFoundException
    {
        // A FileNotFoundException from the FileInputStream constructor propagates to the caller.
        // The caller owns the returned stream, and closing it also closes the underlying file.
        return new BufferedInputStream(new FileInputStream(file));
    }

}

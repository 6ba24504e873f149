/*
 * Detects TIFF files by their byte-order header and hands reading and writing to the Jimi library.
 * Reading goes through the file path, and writing encodes the document's composite image to the
 * given stream.
 */
package com.jhlabs.ie.io;

import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;

import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file format for TIFF files.
 */
public class FileFormatTIFF extends FileFormat {
    public FileFormatTIFF() {
        super( "TIFF", new String[]{ "image/tiff", "image/tif" }, new String[]{ ".tiff", ".tif" }, new String[]{ "TIFF" } );
    }

    //--- FileFormat overrides ----------------------------------------------------------------------------------------

    public boolean canRead( byte[] header ) {
        // "II" marks little-endian data, so the value 42 ('*') follows low byte first and then a
        // zero byte. header must hold at least four bytes.
        if(( header[0] == 'I' ) &&
                ( header[1] == 'I' ) &&
                ( header[2] == '*' ) &&
                ( header[3] == 0x00 ) ) {
            return true;
        }
        // "MM" marks big-endian data, so the same 42 appears with its zero high byte first.
        if(( header[0] == 'M' ) &&
                ( header[1] == 'M' ) &&
                ( header[2] == 0x00 ) &&
                ( header[3] == '*' ) ) {
            return true;
        }
        return false;
    }

    public boolean canWrite() {
        return false;
    }

    public boolean shouldOpenFile() {
        return false;
    }

    public ImageProducer readImage( File file, InputStream inputStream ) throws IOException {
        // The stream argument is unused, and the image is loaded from file.getPath().
        return Jimi.getImageProducer( file.getPath() );
    }

    public void writeImage( File file, OutputStream outputStream, CompositionDocument document ) throws IOException {
        try {
            Jimi.putImage( "image/tiff", document.getCompositeImage().getSource(), outputStream );
        } catch( JimiException e ) {
            // A JimiException becomes an IOException that carries the original's text but not the
            // original as its cause.
            throw new IOException( e + ": " + e.getMessage() );
        }
    }
    //--- End of FileFormat overrides ---------------------------------------------------------------------------------
}

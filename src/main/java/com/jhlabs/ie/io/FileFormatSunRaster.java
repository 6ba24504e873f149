/*
 * Reads and writes Sun raster images through the Jimi library. canRead recognises the format from
 * the first four header bytes, readImage has Jimi decode the file named by the path, and
 * writeImage encodes the document's composite image to the given stream.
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

public class FileFormatSunRaster extends FileFormat {
    public FileFormatSunRaster() {
        super( "Sun raster", "image/cmu-raster", ".ras", null );
    }

    //--- FileFormat overrides ----------------------------------------------------------------------------------------

    public boolean canRead( byte[] header ) {
        // header must hold at least four bytes. Each check compares one byte against a fixed
        // signature, and any mismatch rejects the file. The (byte) casts matter because 0xA6 and
        // 0x95 exceed 127, and a signed byte compared as an int would never equal them.
        if( header[0] != 0x59 ) {
            return false;
        }
        if( header[1] != (byte)0xA6 ) {
            return false;
        }
        if( header[2] != 0x6A ) {
            return false;
        }
        if( header[3] != (byte)0x95 ) {
            return false;
        }
        return true;
    }

    public boolean shouldOpenFile() {
        return false;
    }

    public ImageProducer readImage( File file, InputStream inputStream ) throws IOException {
        // The stream argument is ignored and Jimi loads from the file path, so file must be
        // non-null and name a readable file.
        return Jimi.getImageProducer( file.getPath() );
    }

    public void writeImage( File file, OutputStream outputStream, CompositionDocument document ) throws IOException {
        try {
            Jimi.putImage( "image/cmu-raster", document.getCompositeImage().getSource(), outputStream );
        } catch( JimiException e ) {
            // Jimi failures are rethrown as IOException with the original exception's text but
            // without it attached as a cause.
            throw new IOException( e + ": " + e.getMessage() );
        }
    }
    //--- End of FileFormat overrides ---------------------------------------------------------------------------------
}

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
 * Targa format, read and written through Jimi. It accepts the .tga and .tpic extensions.
 */
public class FileFormatTGA extends FileFormat {
    public FileFormatTGA() {
        super( "Targa", new String[]{ "image/targa" }, new String[]{ ".tga", ".tpic" }, new String[1] );
    }

    //--- FileFormat overrides ----------------------------------------------------------------------------------------

    public boolean canRead( byte[] header ) {
        // Targa has no signature at the start (its "TRUEVISION" text is in the optional footer):
        // an ordinary file starts with an image ID length of 0, a colour map type of 0 or 1 and
        // an image type of 1-3, or 9-11 for the same run-length encoded.
        if( header[0] != 0 ) {
            return false;
        }
        if( header[1] != 0 && header[1] != 1 ) {
            return false;
        }
        if( ( header[2] & ~8 ) < 1 || ( header[2] & ~8 ) > 3 ) {
            return false;
        }
        return true;
    }

    /**
     * Returns false because readImage goes by the file's path rather than the supplied stream.
     */
    public boolean shouldOpenFile() {
        return false;
    }

    public ImageProducer readImage( File file, InputStream inputStream ) throws IOException {
        return Jimi.getImageProducer( file.getPath() );
    }

    public void writeImage( File file, OutputStream outputStream, CompositionDocument document ) throws IOException {
        try {
            Jimi.putImage( "image/tga", document.getCompositeImage().getSource(), outputStream );
        } catch( JimiException e ) {
            // JimiException is wrapped so callers only have to handle IOException.
            throw new IOException( e + ": " + e.getMessage() );
        }
    }
    //--- End of FileFormat overrides ---------------------------------------------------------------------------------
}

/*
 * Exports the composite image as Java source for a class that embeds every pixel in an int array
 * literal and rebuilds an Image from it on first request. It never reads files back. writeImage
 * takes the class name from the document title, walks the pixels row by row and closes the stream
 * when done.
 */
package com.jhlabs.ie.io;

import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class FileFormatClass extends FileFormat {

	public FileFormatClass() {
		super("Java Source", "text/plain", ".java", "TEXT");
	}

/**
 * Indicate whether this FileFormat can read supplied file.
 */
	public boolean canRead(String fileExtension) {
		// Both canRead overloads answer false, so this format never claims a file for reading.
		return false;
	}

	public boolean canRead(byte[] bytes) {
		return false;
	}

/**
 * Write the composite image as Java source holding its pixels.
 */
	public void writeImage(File file, OutputStream out, CompositionDocument doc) throws IOException {
		String name = doc.getTitle();
		// A title such as "Logo.java" becomes the class name "Logo"; the five removed characters
		// are the ".java" suffix.
		if (name.endsWith(".java"))
			name = name.substring(0, name.length()-5);

		BufferedImage image = doc.getComposition().getCompositeImage();
		int width = image.getWidth(), height = image.getHeight();
		PrintStream ps = new PrintStream(out);
		ps.println("import java.awt.*;");
		ps.println("import java.awt.image.*;");
		ps.println();
		ps.println("public class " + name + " {");
		ps.println("\tprivate static Image image;");
		ps.println("\tprivate static int width = " + width + ";");
		ps.println("\tprivate static int height = " + height + ";");
		ps.println("\tprivate static int[] pixels = {");
		int i = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// i counts the values already printed: the first gets an indent and every tenth
				// starts a new indented line, so a 3x4 image prints a line of 10 values, then a
				// line of 2.
				if (i == 0)
					ps.print("\t\t");
				else if (i % 10 == 0) {
					ps.println();
					ps.print("\t\t");
				}
				i++;
				ps.print(image.getRGB(x, y));
				// A trailing comma after the last value is legal in a Java array initializer.
				ps.print(",");
			}
		}
		ps.println();
		ps.println("\t};");
		ps.println();
		ps.println("\tpublic static Image getImage() {");
		ps.println("\t\tif (image != null)");
		ps.println("\t\t\treturn image;");
		ps.println("\t\treturn image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, ColorModel.getRGBdefault(), pixels, 0, width));");
		ps.println("\t}");
		ps.println("}");
		ps.close();
	}

}

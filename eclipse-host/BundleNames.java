import java.io.File;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Prints "jar TAB Bundle-SymbolicName TAB Bundle-Version" for each jar named on the command line
 * (empty fields where a jar has no such header); run.sh names the installed plug-in jars with it.
 * Run as a single source file: java BundleNames.java a.jar b.jar ...
 */
public class BundleNames {
	public static void main(String[] args) throws Exception {
		for (String arg : args) {
			String name = "";
			String version = "";
			try (JarFile jar = new JarFile(new File(arg))) {
				Manifest manifest = jar.getManifest();
				if (manifest != null) {
					Attributes main = manifest.getMainAttributes();
					String value = main.getValue("Bundle-SymbolicName");
					if (value != null)
						name = value.split(";")[0].trim();
					value = main.getValue("Bundle-Version");
					if (value != null)
						version = value.trim();
				}
			}
			// Every argument gets a line; a jar without a manifest or headers still prints, with
			// both fields empty.
			System.out.println(arg + "\t" + name + "\t" + version);
		}
	}
}

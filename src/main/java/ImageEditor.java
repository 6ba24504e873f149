/*
 * Starts the composition application, passing the command-line arguments straight through.
 */
import com.jhlabs.ie.CompositionApplication;

public class ImageEditor {
	public static void main(String[] args) {
		CompositionApplication.main(args);
	}
}

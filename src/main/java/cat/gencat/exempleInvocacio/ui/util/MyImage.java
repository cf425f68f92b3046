/*
 * Loads an image resource by name through the class loader and shows it as this label's icon.
 */
package cat.gencat.exempleInvocacio.ui.util;

import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Mostra una imatge del classpath.
 */
public class MyImage extends JLabel {

	public MyImage(String nom) throws IOException {
		URL url = MyImage.class.getClassLoader().getResource(nom);
		// A missing resource gives a null URL, reported here as an IOException naming the image.
		if (url == null) {
			throw new IOException("no es troba la imatge " + nom);
		}
		setIcon(new ImageIcon(ImageIO.read(url)));
	}
}

package cat.gencat.exempleInvocacio.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Utilitats de fitxers dels clients.
 */
public class Utils {

	/**
	 * Llegeix tot el contingut d'un fitxer.
	 * 
	 * @param arxiu
	 *            cami del fitxer
	 * @return els bytes del fitxer
	 * @throws IOException
	 *             si el fitxer no existeix o no es pot llegir
	 */
	public static byte[] getBytesArxiu(String arxiu) throws IOException {
		return Files.readAllBytes(Paths.get(arxiu));
	}
}

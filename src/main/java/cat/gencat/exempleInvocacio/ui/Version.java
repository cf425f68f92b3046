/*
 * Supplies the fixed version text logged when the window starts.
 */
package cat.gencat.exempleInvocacio.ui;

public class Version {
	public static String getVersion() {
		return "v0.9 - 11 de maig del 2009";
	}
}

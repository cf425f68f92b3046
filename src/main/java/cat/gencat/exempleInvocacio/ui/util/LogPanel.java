package cat.gencat.exempleInvocacio.ui.util;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Panell de text on s'escriu el log de les operacions.
 */
public class LogPanel extends JEditorPane {

	/**
	 * afegeix una linia al final del log i la mante visible.
	 */
	public void afegirLiniaLog(String text) {
		Document doc = getDocument();
		try {
			doc.insertString(doc.getLength(), text + "\n", null);
		} catch (BadLocationException e) {
			// no passa: s'insereix sempre al final
		}
		setCaretPosition(doc.getLength());
	}

	public void afegirSeparador() {
		afegirLiniaLog("----------------------------------------");
	}
}

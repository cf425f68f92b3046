package cat.gencat.exempleInvocacio.ui.util;

import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Panell de text on s'escriu el log de les operacions.
 */
public class LogPanel extends JEditorPane {

	private Dimension midaVisible;

	/**
	 * la mida preferida es la de la part visible del log: el text hi creix a dins i s'hi desplaca.
	 */
	public void setPreferredSize(Dimension mida) {
		midaVisible = mida;
	}

	public Dimension getPreferredScrollableViewportSize() {
		return midaVisible != null ? midaVisible : super.getPreferredScrollableViewportSize();
	}

	/**
	 * les linies s'ajusten a l'amplada visible, sense barra horitzontal que faria creixer el log.
	 */
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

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

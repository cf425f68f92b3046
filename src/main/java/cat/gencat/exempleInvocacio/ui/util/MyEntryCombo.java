package cat.gencat.exempleInvocacio.ui.util;

import javax.swing.JComboBox;

/**
 * Desplegable amb etiqueta, que s'afegeix al formulari.
 */
public class MyEntryCombo extends JComboBox<String> {

	public MyEntryCombo(String etiqueta, String[] opcions, MyForm form) {
		super(opcions);
		form.afegirFila(etiqueta, this);
	}

	/**
	 * @return l'opcio escollida
	 */
	public String getText() {
		return (String) getSelectedItem();
	}
}

package cat.gencat.exempleInvocacio.ui.util;

import javax.swing.JTextField;

/**
 * Camp de text amb etiqueta, que s'afegeix al formulari.
 */
public class MyEntryPanel extends JTextField {

	public MyEntryPanel(String etiqueta, String valorInicial, MyForm form) {
		super(valorInicial, 40);
		form.afegirFila(etiqueta, this);
	}
}

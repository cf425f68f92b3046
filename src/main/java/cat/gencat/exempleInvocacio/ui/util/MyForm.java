package cat.gencat.exempleInvocacio.ui.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Formulari de files amb l'etiqueta a l'esquerra i el camp a la dreta.
 */
public class MyForm extends JPanel {

	private int fila = 0;

	public MyForm() {
		super(new GridBagLayout());
	}

	/**
	 * afegeix una fila amb l'etiqueta a l'esquerra i el component a la dreta.
	 */
	public void afegirFila(String etiqueta, JComponent component) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = fila;
		add(new JLabel(etiqueta), c);
		afegirUnaColumnaDreta(component);
	}

	/**
	 * afegeix una fila amb el component nomes a la columna dreta.
	 */
	public void afegirUnaColumnaDreta(JComponent component) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 1;
		c.gridy = fila++;
		add(component, c);
	}
}

package cat.gencat.exempleInvocacio.ui.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Camp de text amb etiqueta i un boto que obre un selector de fitxers o de directoris.
 */
public class MyEntryFileChooser extends JTextField implements ActionListener {

	private final boolean nomesDirectoris;

	public MyEntryFileChooser(String etiqueta, String valorInicial, MyForm form, boolean nomesDirectoris) {
		super(valorInicial, 40);
		this.nomesDirectoris = nomesDirectoris;
		JButton boto = new JButton("...");
		boto.addActionListener(this);
		JPanel panell = new JPanel(new BorderLayout());
		panell.add(this, BorderLayout.CENTER);
		panell.add(boto, BorderLayout.EAST);
		form.afegirFila(etiqueta, panell);
	}

	/**
	 * @return el cami escrit o escollit
	 */
	public String getFitxer() {
		return getText();
	}

	public void actionPerformed(ActionEvent e) {
		JFileChooser selector = new JFileChooser(getText());
		if (nomesDirectoris) {
			selector.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		if (selector.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			String cami = selector.getSelectedFile().getAbsolutePath();
			// el client afegeix els noms de fitxer directament al directori
			if (nomesDirectoris && !cami.endsWith(File.separator)) {
				cami = cami + File.separator;
			}
			setText(cami);
		}
	}
}

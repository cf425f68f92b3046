package cat.gencat.exempleInvocacio.ui.util;

import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingWorker;

/**
 * SwingWorker que observa el client i envia cada estat que rep com un canvi de la propietat "estat".
 */
public abstract class MySwingWorkerObserver extends SwingWorker<Object, Object> implements Observer {

	public void update(Observable o, Object estat) {
		firePropertyChange("estat", "", estat);
	}
}

/*
 * Stand-in for the component framework's lightweight form: a form that knows its inputs
 * (LW radios, check boxes and buttons), for which LWFormTag writes hidden inputs.
 */
package org.welnetra.services.wgui.lw;

import org.welnetra.services.wgui.WForm;
import org.welnetra.services.wgui.WResource;

public class LWForm extends WForm {

	private WResource[] inputs;

	public LWForm(int componentId, String instanceId) {
		super(componentId, instanceId);
	}

	/** The form's inputs in the order added; null when none. */
	public synchronized WResource[] getInputs() {
		return inputs == null ? null : inputs.clone();
	}

	/** Adds an input and makes this form its parent. */
	public void addInput(WResource input) {
		synchronized (this) {
			int n = inputs == null ? 0 : inputs.length;
			WResource[] grown = new WResource[n + 1];
			if (inputs != null) {
				System.arraycopy(inputs, 0, grown, 0, n);
			}
			grown[n] = input;
			inputs = grown;
		}
		input.setParent(this);
	}
}

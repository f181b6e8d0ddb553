/*
 * Stand-in for the component framework's form: name, action page, target frame and the
 * onsubmit/onreset scripts.
 */
package org.welnetra.services.wgui;

public class WForm extends WComponent {

	public WForm(int componentId, String instanceId) {
		super(componentId, instanceId);
		// The bits WFormTag.writeToChannel and LWFormTag.writeToChannel test.
		changeBit("action", 0x1000L);
		changeBit("target", 0x2000L);
		changeBit("onsubmit", 0x8000L);
		changeBit("onreset", 0x10000L);
	}

	public String getName() {
		return (String) get("name");
	}

	/** No change bit: the name is only rendered with the page. */
	public void setName(String value) {
		store("name", value);
	}

	public String getAction() {
		return (String) get("action");
	}

	public String getAction(String sessionId) {
		return (String) get("action", sessionId);
	}

	public void setAction(String value) {
		change("action", value);
	}

	public String getTarget() {
		return (String) get("target");
	}

	public String getTarget(String sessionId) {
		return (String) get("target", sessionId);
	}

	public void setTarget(String value) {
		change("target", value);
	}

	public String getOnsubmit() {
		return (String) get("onsubmit");
	}

	public String getOnsubmit(String sessionId) {
		return (String) get("onsubmit", sessionId);
	}

	public void setOnsubmit(String value) {
		change("onsubmit", value);
	}

	public String getOnreset() {
		return (String) get("onreset");
	}

	public String getOnreset(String sessionId) {
		return (String) get("onreset", sessionId);
	}

	public void setOnreset(String value) {
		change("onreset", value);
	}
}

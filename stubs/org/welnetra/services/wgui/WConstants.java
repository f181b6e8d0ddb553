/*
 * Stand-in for the component framework's constants: the session attribute under which the
 * tags store the components registry once per HTTP session.
 */
package org.welnetra.services.wgui;

public class WConstants {

	public static final String SESSION_BINDING_LISTENER = "org.welnetra.services.wgui.session.binding.listener";
}

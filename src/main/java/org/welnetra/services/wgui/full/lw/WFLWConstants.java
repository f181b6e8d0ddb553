/*
 * Shared constants for the LW full renderer: type number, log header, front alias.
 */
package org.welnetra.services.wgui.full.lw;

public interface WFLWConstants {
    public static final int HTML_FULL_RENDERER_LW_TYPE = 2;

    public static final String WFLW_HEADER = "[WGUI FULL RENDERER LW]";


    public static final String WFLW_FRONT_ALIAS = "/wflw";
}

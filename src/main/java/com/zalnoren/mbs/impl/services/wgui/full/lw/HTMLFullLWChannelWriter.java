/*
 * Renders one component as a JavaScript script element appended to the caller's buffer. The body
 * is written by an LW tag class chosen from the component's runtime type. When the activator's log
 * has debug level 15 on, the body is wrapped in a try/catch that reports the error to /wf/error
 * and then rethrows it.
 */
package com.zalnoren.mbs.impl.services.wgui.full.lw;

import java.util.Locale;

import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WContainer;
import org.welnetra.services.wgui.WDialog;
import org.welnetra.services.wgui.channel.ChannelWriter;
import org.welnetra.services.wgui.full.WFConstants;
import org.welnetra.services.wgui.full.lw.LWButtonTag;
import org.welnetra.services.wgui.full.lw.LWCheckBoxTag;
import org.welnetra.services.wgui.full.lw.LWContainerTag;
import org.welnetra.services.wgui.full.lw.LWDialogTag;
import org.welnetra.services.wgui.full.lw.LWFormTag;
import org.welnetra.services.wgui.full.lw.LWRadioTag;
import org.welnetra.services.wgui.lw.LWButton;
import org.welnetra.services.wgui.lw.LWCheckBox;
import org.welnetra.services.wgui.lw.LWForm;
import org.welnetra.services.wgui.lw.LWRadio;

public class HTMLFullLWChannelWriter implements ChannelWriter {

    public HTMLFullLWChannelWriter() {
    }

    public void writeToChannel(WComponent cmp, String sessionID, Locale[] locales, StringBuffer buffer) {



        buffer.append("<script language=\"JavaScript\">");

        if (HTMLFullLWActivator.log != null && HTMLFullLWActivator.log.isDebugOn(15))
            buffer.append("try {");

        // OR-ing the session mask with the global mask keeps changes from both. For example, a
        // session mask of 0b01 and a global mask of 0b10 give 0b11.
        long mask = cmp.getChangeMask(sessionID) | cmp.getChangeMask();

        // The first matching type wins, so a component with several of these types goes to the
        // earliest tag class. A component matching none produces an empty script element.
        if (cmp instanceof LWRadio) {
            LWRadioTag.writeToChannel(cmp, sessionID, locales, mask, buffer);
        } else if (cmp instanceof LWCheckBox) {
            LWCheckBoxTag.writeToChannel(cmp, sessionID, locales, mask, buffer);
        } else if (cmp instanceof LWButton) {
            LWButtonTag.writeToChannel(cmp, sessionID, locales, mask, buffer, 0L);
        } else if (cmp instanceof LWForm) {
            LWFormTag.writeToChannel(cmp, sessionID, locales, mask, buffer);
        } else if (cmp instanceof WDialog) {
            LWDialogTag.writeToChannel(cmp, sessionID, locales, mask, buffer);
        } else if (cmp instanceof WContainer) {
            LWContainerTag.writeToChannel(cmp, sessionID, locales, mask, buffer);
        }

        // This repeats the test made before the body so that the try opened there gets its closing
        // catch.
        if (HTMLFullLWActivator.log != null && HTMLFullLWActivator.log.isDebugOn(15)) {
            buffer.append("} catch (e) {");
            // Boolean.getBoolean is true only when the named system property equals "true" (case
            // ignored). It then opens a popup instead of submitting the error through
            // top.w.submitCommand.
            if (Boolean.getBoolean(WFConstants.WF_JAVASCRIPT_ERRORS))
                buffer.append("window.open('/wf/error?message=' + e.message + '&filename=' + e.fileName + '&line=' + e.lineNumber,'_blank','width=400,height=200');");
            else
                buffer.append("top.w.submitCommand('/wf/error?message=' + e.message + '&filename=' + e.fileName + '&line=' + e.lineNumber);");

            // Rethrowing keeps the error visible to the browser after it has been reported.
            buffer.append("throw e;}");
        }

        buffer.append("</script>");
    }
}

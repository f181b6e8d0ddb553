/*
 * Renders the pending changes of one GUI component as a JavaScript block appended to a shared
 * buffer. It merges the component's session and global change masks and hands them to the tag
 * class that matches the component's type. When the static log in TagComponentsActivator has debug
 * level 15 on, the generated code is wrapped in try/catch. A client-side error is then reported to
 * an error URL and rethrown.
 */
package com.zalnoren.mbs.impl.services.wgui.full;

import java.util.Locale;

import org.welnetra.services.wgui.WButton;
import org.welnetra.services.wgui.WCheckBox;
import org.welnetra.services.wgui.WComboBox;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WForm;
import org.welnetra.services.wgui.WLabel;
import org.welnetra.services.wgui.WLink;
import org.welnetra.services.wgui.WList;
import org.welnetra.services.wgui.WOption;
import org.welnetra.services.wgui.WOptionGroup;
import org.welnetra.services.wgui.WRadio;
import org.welnetra.services.wgui.WTextArea;
import org.welnetra.services.wgui.WTextField;
import org.welnetra.services.wgui.channel.ChannelWriter;
import org.welnetra.services.wgui.full.WButtonTag;
import org.welnetra.services.wgui.full.WCheckBoxTag;
import org.welnetra.services.wgui.full.WComboBoxTag;
import org.welnetra.services.wgui.full.WFormTag;
import org.welnetra.services.wgui.full.WLabelTag;
import org.welnetra.services.wgui.full.WLinkTag;
import org.welnetra.services.wgui.full.WListTag;
import org.welnetra.services.wgui.full.WOptionGroupTag;
import org.welnetra.services.wgui.full.WOptionTag;
import org.welnetra.services.wgui.full.WRadioTag;
import org.welnetra.services.wgui.full.WTextAreaTag;
import org.welnetra.services.wgui.full.WTextFieldTag;

/**
 * TagComponentsActivator registers this writer as the ChannelWriter service for the full HTML
 * browser type. It keeps no state between calls.
 */
public class HTMLFullChannelWriter implements ChannelWriter {

    public void writeToChannel(WComponent cmp, String sessionId, Locale[] locales,
                                StringBuffer channel) {

        // JavaScript snippet
        channel.append("<script language=\"JavaScript\">");
        // The try opened here is closed by the catch written under the same test after the tag
        // output, so both tests must stay identical for the script to parse.
        if (TagComponentsActivator.log != null && TagComponentsActivator.log.isDebugOn(15)) channel.append("try {");
        // Get the mask representing all changes of the component for the
        // client session and globally
        long mask = cmp.getChangeMask(sessionId) | cmp.getChangeMask();
        // RadioButton
        if (cmp instanceof WRadio) {
            // Example: a session mask of 0b0101 and a global mask of 0b0010 give 0b0111. Only the
            // first matching instanceof test runs, so a component whose class fits several tests
            // is rendered by the earliest branch. A component that fits none yields a script block
            // with no tag output.
            WRadioTag.writeToChannel(cmp, sessionId, locales, mask, channel);
        // CheckBox
        } else if (cmp instanceof WCheckBox) {
            WCheckBoxTag.writeToChannel(cmp, sessionId, locales, mask, channel);
        // Option
        } else if (cmp instanceof WOption) {
            WOptionTag.writeToChannel(cmp, sessionId, locales, mask, channel);
        // List
        } else if (cmp instanceof WList) {
            WListTag.writeToChannel(cmp, sessionId, locales, mask, channel);
        // OptionGroup
        } else if (cmp instanceof WOptionGroup) {
            WOptionGroupTag.writeToChannel(cmp, sessionId, locales, mask, channel);
        // Link
        } else if (cmp instanceof WLink) {
            WLinkTag.writeToChannel(cmp, sessionId, locales, mask, channel);
        // Button
        } else if (cmp instanceof WButton) {
            WButtonTag.writeToChannel(cmp, sessionId, locales, mask, channel, 0L);
        // ComboBox
        } else if (cmp instanceof WComboBox) {
            WComboBoxTag.writeToChannel(cmp, sessionId, locales, mask, channel);
        // TextArea
        } else if (cmp instanceof WTextArea) {
            WTextAreaTag.writeToChannel(cmp, sessionId, locales, mask, channel);
        // TextField
        } else if (cmp instanceof WTextField) {
            WTextFieldTag.writeToChannel(cmp, sessionId, locales, mask, channel);
        // Label
        } else if (cmp instanceof WLabel) {
            WLabelTag.writeToChannel(cmp, sessionId, locales, mask, channel, 0L);
        // Form
        } else if (cmp instanceof WForm) {
            WFormTag.writeToChannel(cmp, sessionId, locales, mask, channel);
        }
        // The catch builds the error URL from the JavaScript error's message, fileName and
        // lineNumber, joined into the query string as they are.
        if (TagComponentsActivator.log != null && TagComponentsActivator.log.isDebugOn(15)) {
            channel.append("} catch (e) {");
            // With the jsdebug flag on, the report opens in a small popup window; otherwise it is
            // sent through the client's top.w.submitCommand.
            if (TagComponentsActivator.jsdebug) {
                channel.append("window.open('/wf/error?message=' + e.message" +
                                " + '&filename=' + e.fileName + '&line=' + e.lineNumber," +
                                "'_blank','width=400,height=200');");
            }
            else channel.append("top.w.submitCommand('/wf/error?message=' + e.message" +
                                " + '&filename=' + e.fileName + '&line=' + e.lineNumber);");
            // Rethrowing after the report lets the browser's own error handling still see the
            // error.
            channel.append("throw e;}");
        }
        channel.append("</script>");
    }
}

/*
 * Constants shared by the full renderer's tags: log headers, servlet aliases, a property key, a
 * wait time and HTML or JavaScript fragments; as interface fields they are implicitly public
 * static final.
 */
package org.welnetra.services.wgui.full;

public interface WFConstants {

    int HTML_FULL_RENDERER_TYPE = 1;

    String WF_HEADER = "[WGUI FULL RENDERER]";
    String WF_TAG_HEADER = "[WF TAG]";
    String WF_SUBSCRIBE_HEADER = "[WF SUBSCRIBE]";

    String WF_FRONT_ALIAS = "/wf";
    String WF_EMPTY_SERVLET_ALIAS = "/wf/empty";
    String WF_SUBSCRIBE_SERVLET_ALIAS = "/wf/subscribe";
    String WF_ERROR_SERVLET_ALIAS = "/wf/error";

    String WF_JAVASCRIPT_ERRORS = "wgui.full.renderer.dump";
    int GET_CHANNEL_MILLIS_TO_WAIT = 2000;

    String SEMICOLON = ";";
    String COLON = ":";
    String QUOTES = "\"";
    String OPEN_SCRIPT = "<script>";
    String CLOSE_SCRIPT = "</script>";
    String GREATER = ">";
    String EVENT_ID = "&eId=";
    String INSTANCE_ID = "&iId=";
    /**
     * The tags write this as the fallback when a component property is null, e.g. in setImage1 or
     * setPage commands.
     */
    String EMPTY_STRING = "";
    String SPACE = " ";
    String DO_NOTHING_JS_STRING = "javascript: void(0)";
    String COMMAND_TARGET = "command";

}

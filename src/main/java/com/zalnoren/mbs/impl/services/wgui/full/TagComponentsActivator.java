/*
 * Wires the full HTML renderer into an OSGi framework. On start, it looks up the HTTP service,
 * component registry, channel dispatcher and component log, publishes resources and servlets on
 * the HTTP service, and registers an HTMLFullChannelWriter as a ChannelWriter service.
 * serviceChanged keeps the held references current as those four services come and go, and stop
 * releases them. The registry, dispatcher, log and jsdebug flag live in static fields, so the
 * writer and servlets reach them without a reference to the activator. The activator is also the
 * HttpContext for its own HTTP registrations.
 */
package com.zalnoren.mbs.impl.services.wgui.full;

import com.zalnoren.mbs.impl.services.wgui.full.channel.ChannelSubscribeServlet;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.welnetra.services.wgui.WComponentsRegistry;
import org.welnetra.services.wgui.channel.ChannelDispatcher;
import org.welnetra.services.wgui.channel.ChannelWriter;
import org.welnetra.services.wgui.full.WFConstants;
import org.welnetra.services.wgui.log.WComponentsLog;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;

public class TagComponentsActivator implements BundleActivator, ServiceListener, 
                                                HttpContext, WFConstants {
    /**
     * Read by HTMLFullChannelWriter and the servlets. It is null while no log service is held.
     */
    public static WComponentsLog log;
    /**
     * Set in start from the WF_JAVASCRIPT_ERRORS system property. HTMLFullChannelWriter uses it to
     * choose a popup over submitCommand for error reports.
     */
    public static boolean jsdebug;
    
    /**
     * These are static so getComponentsRegistry and getChannelDispatcher can serve them. Both are
     * null before the service appears and after it leaves.
     */
    private static WComponentsRegistry registry;
    private static ChannelDispatcher dispatcher;

    private HttpService http;
    /**
     * These are references to the four watched services. UNREGISTERING events are matched against
     * them with equals, and stop releases each one that is non-null.
     */
    private ServiceReference httpRef, regRef, dispRef, logRef;
    private BundleContext bc;
    private ServiceRegistration channelWriterReg;
    private HTMLFullChannelWriter channelWriter;
    
    /**
     * This LDAP OR filter passes events for any of the four service types, as in
     * (|(objectClass=A)(objectClass=B)). Constants.OBJECTCLASS is the same "objectClass" key that
     * the first term spells out.
     */
    private static final String SERVICE_FILTER = 
                    "(|(objectClass=" + HttpService.class.getName() + ")" +
                    "(" + Constants.OBJECTCLASS + "=" + 
                        WComponentsRegistry.class.getName() + ")" +
                    "(" + Constants.OBJECTCLASS + "=" + 
                        WComponentsLog.class.getName() + ")" +
                    "(" + Constants.OBJECTCLASS + "=" + 
                        ChannelDispatcher.class.getName() + "))";

    public void start(BundleContext bc) throws Exception { 
        this.bc = bc;
        // The listener is added before the lookups below, so a service registered while start runs
        // still reaches serviceChanged instead of being missed.
        bc.addServiceListener(this, SERVICE_FILTER);
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case.
        jsdebug = Boolean.getBoolean(WF_JAVASCRIPT_ERRORS);
        
        // Services already present are picked up here. Any that is absent stays null until a
        // REGISTERED event arrives.
        httpRef = bc.getServiceReference(HttpService.class.getName());
        regRef = bc.getServiceReference(WComponentsRegistry.class.getName());
        dispRef = bc.getServiceReference(ChannelDispatcher.class.getName());
        logRef = bc.getServiceReference(WComponentsLog.class.getName());

        if (httpRef != null) {
            http = (HttpService) bc.getService(httpRef);
            // Requests under /wf/js and /wf/html are served from /resources/js and /resources/html
            // through getResource. All five registrations use this object as their HttpContext.
            http.registerResources("/wf/js", "/resources/js", this);
            http.registerResources("/wf/html", "/resources/html", this);
            http.registerServlet(WF_EMPTY_SERVLET_ALIAS, new EmptyResponseServlet(), null, this);
            http.registerServlet(WF_SUBSCRIBE_SERVLET_ALIAS, new ChannelSubscribeServlet(), null, this);
            http.registerServlet(WF_ERROR_SERVLET_ALIAS, new WFErrorServlet(), null, this);
        }
        
        if (regRef != null) {
            registry = (WComponentsRegistry) bc.getService(regRef);
        }

        if (dispRef != null) {
            dispatcher = (ChannelDispatcher) bc.getService(dispRef);
        }

        if (logRef != null) {
            log = (WComponentsLog) bc.getService(logRef);
        }
        
        // The wgui_browser_type property tags this writer with HTML_FULL_RENDERER_TYPE, so a
        // service lookup filtering on that property can find it.
        channelWriter = new HTMLFullChannelWriter();
        Hashtable props = new Hashtable();
        props.put("wgui_browser_type", new Integer(HTML_FULL_RENDERER_TYPE));
        
        channelWriterReg = bc.registerService(ChannelWriter.class.getName(), 
                                                        channelWriter, props); 
    }
    
    public void stop(BundleContext bc) throws Exception {
        // Removing the listener first keeps serviceChanged from changing the fields while they are
        // cleared below.
        bc.removeServiceListener(this);

        if (httpRef != null) {
            bc.ungetService(httpRef);
            httpRef = null;
            http = null;
        }

        if (regRef != null) {
            bc.ungetService(regRef);
            regRef = null;
            registry = null;
        }

        if (dispRef != null) {
            bc.ungetService(dispRef);
            dispRef = null;
            dispatcher = null;
        }
        
        if (logRef != null) {
            bc.ungetService(logRef);
            logRef = null;
            log = null;
        }

        // This withdraws the ChannelWriter service that start registered.
        channelWriterReg.unregister();
        channelWriter = null;
        bc = null;
    }
    
    public void serviceChanged(ServiceEvent e) {
        ServiceReference ref = e.getServiceReference();
        // An event whose service can no longer be obtained is skipped. Only REGISTERED and
        // UNREGISTERING are handled; MODIFIED events are ignored. The lookup here only sorts the
        // event and is released at the end.
        Object obj = bc.getService(ref);

        if (obj != null) {
            switch (e.getType()) {
            case ServiceEvent.REGISTERED:
                // instanceof picks the type of the new service. A new service of a watched type
                // replaces the held reference and object. A new HTTP service gets the same
                // resources and servlets as in start.
                if (obj instanceof HttpService) {
                    httpRef = e.getServiceReference();
                    http = (HttpService) bc.getService(httpRef);
                    try {
                        http.registerResources("/wf/js", "/resources/js", this);
                        http.registerResources("/wf/html", "/resources/html", this);
                        http.registerServlet(WF_EMPTY_SERVLET_ALIAS, new EmptyResponseServlet(), 
                                                                    null, this);
                        http.registerServlet(WF_SUBSCRIBE_SERVLET_ALIAS, 
                                                        new ChannelSubscribeServlet(), 
                                                        null, this);
                        http.registerServlet(WF_ERROR_SERVLET_ALIAS, new WFErrorServlet(), null, this);
                    } catch (NamespaceException ne) {
                        // A NamespaceException, such as an alias already in use, or a
                        // ServletException is only logged, and only when a log is held at debug
                        // level 15. Other exceptions are printed to standard error.
                        if (log != null && log.isDebugOn(15)) {
                            log.error(null, WF_HEADER, 15, 
                                    ne.getMessage(), ne);
                        }
                    } catch (ServletException se) {
                        if (log != null && log.isDebugOn(15)) {
                            log.error(null, WF_HEADER, 15, 
                                    se.getMessage(), se);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (obj instanceof WComponentsRegistry) {
                    regRef = e.getServiceReference();
                    registry = (WComponentsRegistry) bc.getService(regRef);
                } else if (obj instanceof ChannelDispatcher) {
                    dispRef = e.getServiceReference();
                    dispatcher = (ChannelDispatcher) bc.getService(dispRef);
                } else if (obj instanceof WComponentsLog) {
                    logRef = e.getServiceReference();
                    log = (WComponentsLog) bc.getService(logRef);
                }
                break;

            case ServiceEvent.UNREGISTERING:
                // Only held references are released. An unregistering service this activator does
                // not hold, such as a second HTTP service, changes nothing.
                if (ref.equals(httpRef)) {
                    bc.ungetService(httpRef);
                    httpRef = null;
                    http = null;
                } else if (ref.equals(regRef)) {
                    bc.ungetService(regRef);
                    regRef = null;
                    registry = null;
                } else if (ref.equals(dispRef)) {
                    bc.ungetService(dispRef);
                    dispRef = null;
                    dispatcher = null;
                } else if (ref.equals(logRef)) {
                    bc.ungetService(logRef);
                    logRef = null;
                    log = null;
                }
                break;
            }
            bc.ungetService(ref);
        }
    }
    
    /**
     * Returns null when no registry service is held; the same holds for the dispatcher below.
     */
    public static WComponentsRegistry getComponentsRegistry() {
        return registry;
    }

    public static ChannelDispatcher getChannelDispatcher() {
        return dispatcher;
    }

    public boolean handleSecurity(HttpServletRequest request, 
                                  HttpServletResponse response) throws IOException {
        // Returning true lets the HTTP service handle every request for the aliases registered
        // with this context.
        return true;
    }
    
    public URL getResource(String name) {
        // Resource names built from registerResources, such as those under /resources/js, are
        // resolved through this class's class loader.
        return this.getClass().getClassLoader().getResource(name);
    }
    
    public String getMimeType(String name) {
        // Only .html and .htm names get an explicit type. Returning null leaves the choice to the
        // HTTP service, as the HttpContext contract allows.
        if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html";
        return null;
    }
}

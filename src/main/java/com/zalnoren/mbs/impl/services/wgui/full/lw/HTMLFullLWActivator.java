/*
 * Publishes an HTML channel writer as a ChannelWriter service and serves the bundle's script and
 * style resources through the OSGi HTTP service, using itself as the HttpContext. On start it
 * listens for HTTP, registry, dispatcher and log services, then picks up any that are already
 * registered. serviceChanged keeps those references current as services come and go, and stop
 * releases them. The registry, dispatcher and log are held in static fields, so the channel writer
 * and other classes can reach them without a reference to the activator. Any of them is null until
 * its service is found, and again after stop.
 */
package com.zalnoren.mbs.impl.services.wgui.full.lw;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.welnetra.services.wgui.WComponentsRegistry;
import org.welnetra.services.wgui.channel.ChannelDispatcher;
import org.welnetra.services.wgui.channel.ChannelWriter;
import org.welnetra.services.wgui.full.lw.WFLWConstants;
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

/**
 * Bundle activator that registers the LW HTML channel writer and serves its
 * script and style resources.
 */
public class HTMLFullLWActivator implements BundleActivator, ServiceListener, HttpContext {

    private BundleContext bc;

    public static WComponentsLog log;
    public static WComponentsRegistry registry;
    private static ChannelDispatcher dispatcher;

    private HttpService http;
    private ServiceReference httpRef;
    private ServiceReference regRef;
    private ServiceReference dispRef;
    private ServiceReference logRef;

    private ServiceRegistration channelWriterReg;
    private HTMLFullLWChannelWriter channelWriter;

    /**
     * The OR filter matches any of the four interface names, so a single listener receives events
     * for all of them.
     */
    private static final String SERVICES_FILTER =
            "(|(" + Constants.OBJECTCLASS + "=" +
            HttpService.class.getName() + ")(" +
            Constants.OBJECTCLASS + "=" +
            WComponentsRegistry.class.getName() + ")(" +
            Constants.OBJECTCLASS + "=" +
            WComponentsLog.class.getName() + ")(" +
            Constants.OBJECTCLASS + "=" +
            ChannelDispatcher.class.getName() + "))";

    public void start(BundleContext bc) throws Exception {

        this.bc = bc;

        // Adding the listener before the lookups means a service registered while start is still
        // running still reaches serviceChanged.
        bc.addServiceListener(this, SERVICES_FILTER);

        // Each lookup returns null when no such service is registered, and the matching field then
        // stays unset until a REGISTERED event arrives.
        httpRef = bc.getServiceReference(HttpService.class.getName());
        regRef = bc.getServiceReference(WComponentsRegistry.class.getName());
        dispRef = bc.getServiceReference(ChannelDispatcher.class.getName());
        logRef = bc.getServiceReference(WComponentsLog.class.getName());

        if (httpRef != null){ // services exist
            http = (HttpService) bc.getService(httpRef);
            // The HTTP service turns a request such as /wflw/js/a.js into the name
            // /resources/js/a.js and passes it to getResource below.
            http.registerResources("/wflw/js", "/resources/js", this);
            http.registerResources("/wflw/css", "/resources/css", this);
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

        channelWriter = new HTMLFullLWChannelWriter();
        // registerService takes a Dictionary, and this table is sized for its single property.
        Hashtable props = new Hashtable(1, 1.0f);
        props.put("wgui_browser_type", new Integer(WFLWConstants.HTML_FULL_RENDERER_LW_TYPE));
        channelWriterReg = bc.registerService(ChannelWriter.class.getName(), channelWriter, props);
    }

    public void stop(BundleContext bc) throws Exception {

        // Removing the listener first stops events from reassigning fields while they are being
        // released.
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


    /**
     * The service is fetched before the switch so its type can be tested. A null result means it
     * is no longer available, and the event is ignored.
     */
    public void serviceChanged(ServiceEvent e) {

        ServiceReference ref = e.getServiceReference();
        Object obj = bc.getService(ref);

        if (obj == null) {
            return;
        }

        // Event types other than these two, such as MODIFIED, leave the fields unchanged.
        switch (e.getType()) {

            case ServiceEvent.REGISTERED :

                // The first matching test wins, so an object that implements several of these
                // interfaces is stored only under the earliest one.
                if (obj instanceof HttpService){
                   httpRef = ref;
                   http = (HttpService) obj;
                    try {
                        http.registerResources("/wflw/js", "/resources/js", this);
                        http.registerResources("/wflw/css", "/resources/css", this);
                    }catch (NamespaceException ne) {
                        if( log != null && log.isDebugOn(15)) {
                            log.error(null, WFLWConstants.WFLW_HEADER,
                                    15, ne.getMessage(), ne );
                        }
                    }
                } else if(obj instanceof WComponentsRegistry) {
                    regRef = ref;
                    registry = (WComponentsRegistry) obj;
                } else if (obj instanceof ChannelDispatcher) {
                    dispRef = ref;
                    dispatcher = (ChannelDispatcher) obj;
                } else if (obj instanceof WComponentsLog) {
                    logRef = ref;
                    log = (WComponentsLog) obj;
                }
                break;

            case ServiceEvent.UNREGISTERING :

               // Only a reference this activator holds clears a field, so the loss of a second,
               // unused HTTP service changes nothing here.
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
        // Only a REGISTERED event keeps the service it obtained above.
        if (e.getType() != ServiceEvent.REGISTERED) {
            bc.ungetService(ref);
        }
    }


    /**
     * Returns null until a registry service has been obtained, and again after stop.
     */
    public static WComponentsRegistry getComponentsRegistry () {
        return registry;
    }


    public static ChannelDispatcher getChannelDispatcher() {
        return dispatcher;
    }


    /**
     * Returning true lets every request under both aliases be served with no further checks.
     */
    public boolean handleSecurity(HttpServletRequest request, HttpServletResponse response) throws IOException {
        return true;
    }

    public URL getResource(String name) {
        return getClass().getClassLoader().getResource(name);
    }

    /**
     * Only .html and .htm names get an explicit type. Returning null leaves the HTTP service to
     * choose the type, for example for .js and .css files.
     */
    public String getMimeType(String name) {
        return (name.endsWith(".html") || name.endsWith(".htm")) ? "text/html" : null;
    }
}

/*
 * Subscribes or unsubscribes the request's channel for a page alias, then forwards every request
 * to an empty page. The alias is the request URI with the servlet alias prefix removed, plus the
 * iId parameter if one is sent. The channel is only changed when ChannelHelper finds one within
 * the wait time.
 */
package com.zalnoren.mbs.impl.services.wgui.full.channel;

import com.zalnoren.mbs.impl.services.wgui.full.TagComponentsActivator;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.welnetra.services.webfw.channel.Channel;
import org.welnetra.services.webfw.channel.ChannelHelper;
import org.welnetra.services.wgui.full.WFConstants;

/**
 * The class is used for subscribing/unsubscribing the channel to the
 * WFServlet alias which represents the real browser url
 */
public class ChannelSubscribeServlet extends HttpServlet
{

	private static final long serialVersionUID = 6438536983976359823L;
	/**
   * Request parameter that is used for subscribe channel
   */
  public static final String SUBSCRIBE_PARAM = "subscribe";
  
  /**
   * Request parameter that is used for unsubscribe channel
   */
  public static final String UNSUBSCRIBE_PARAM = "unsubscribe";
  
  protected void service(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException
	{
		HttpSession session = req.getSession(true);
		// This may return null once the wait ends; then nothing is subscribed or unsubscribed, but
		// the forward below still happens.
		Channel channel = ChannelHelper.getChannel(req, WFConstants.GET_CHANNEL_MILLIS_TO_WAIT);

		String subscribe = req.getParameter( SUBSCRIBE_PARAM );
		if(channel != null)
		{
			String reqURI = req.getRequestURI().trim();
			// This cuts by length only, so the URI must start with the alias; a shorter URI throws
			// StringIndexOutOfBoundsException.
			reqURI = reqURI.substring( WFConstants.WF_SUBSCRIBE_SERVLET_ALIAS.length() );
			
			String instanceId = req.getParameter( "iId" );
			if(instanceId != null)
			{
			  // Keeping iId makes each instance of the same page its own alias.
			  reqURI += "?iId=" + instanceId;
			}
			  	
			// Boolean.valueOf is true only for "true" in any case, and false for null. Subscribe
			// is checked first, so if both parameters are true, only subscribe runs.
			if(Boolean.valueOf(subscribe))
			{
				channel.subscribe(reqURI);
				if(TagComponentsActivator.log.isDebugOn(15))
				{
					TagComponentsActivator.log.debug( null, WFConstants.WF_SUBSCRIBE_HEADER, 15,
							"The channel id=" + channel.getChannelID() + "binde to session with id=" + session + " is Subscribed for alias: " + reqURI);
				}
			}
			else
			{
				String unsubscribe = req.getParameter( UNSUBSCRIBE_PARAM );
			    if(Boolean.valueOf(unsubscribe))
			    {
			    	channel.unsubscribe(reqURI);
			    	if(TagComponentsActivator.log.isDebugOn(15))
					{
						TagComponentsActivator.log.debug( null, WFConstants.WF_SUBSCRIBE_HEADER, 15,
								"The channel id=" + channel.getChannelID() + "binde to session with id=" + session + " is Unsubscribed for alias: " + reqURI);
					}
			    }
			}
		}
		
		// The raw subscribe value is passed on, so a missing parameter forwards as subscribe=null.
		RequestDispatcher rd = req.getRequestDispatcher("/wf/empty?init=false&subscribe=" + subscribe );
		rd.forward( req, resp );	
	}

}

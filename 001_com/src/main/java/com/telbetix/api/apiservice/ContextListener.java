package com.telbetix.api.apiservice;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

/**
 * Keeps the ServletContext, so that TelbetixApiConfig can resolve files of the webapp on disk.
 */
@WebListener
public class ContextListener implements ServletContextListener {

	/**
	 * Static so that code without the servlet context can reach it; it is null before deployment
	 * and after undeploy.
	 */
	public static ServletContext context;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		context = event.getServletContext();
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		context = null;
	}
}

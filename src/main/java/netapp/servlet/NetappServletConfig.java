package netapp.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * Class which implements the <code>ServletConfig</code> interface. Used 
 * to initialize servlets with parameters as well as configuration details
 * from the Filer.
 */
class NetappServletConfig implements ServletConfig {

    private Properties servletProperties = new Properties();
    private ServletContext context;
    private String servletName;
    
    /**
     * The <code>NetappServletConfig</code> contructor takes three parameters.
     * 
     * @param context - reference to an implementation of servlet context
     * @param servletName - servlet name used by servlet
     * @param params - comma separated list of parameters passed to this servlet
     */
    NetappServletConfig(ServletContext context, String servletName, String params) {
        // Each comma-separated entry is split at its first '='. For example, "a=1,b=x=y" gives
        // a="1" and b="x=y". Entries without '=' are skipped, a repeated name keeps its last
        // value, and null params means no parameters.
        this.context = context;
        this.servletName = servletName;
        
        if (params != null) {
            String tok;
    
            // The servlet init parameters are separated by commas in the servlet.props
            // file, but are split into lines here so they can be read line by line
            // below. This code assumes the servlet param fields do not contain ',' in them
            tok = params.replace(',', '\n');
    
            java.io.StringReader sr = new java.io.StringReader(tok);
            java.io.BufferedReader buf = new java.io.BufferedReader(sr);
    
            String temp;
            String value;
            String name;
            int pos;
            try {
                while ((temp = buf.readLine()) != null) {
                    pos = temp.indexOf("=");
                    if (pos == (-1))
                        continue;
                    name = temp.substring(0, pos);
                    value = temp.substring(pos + 1, temp.length());
                    if (name != null && value != null) {
                        servletProperties.put(name, value);
                    }
                }
            } catch (java.io.IOException e) {
                context.log("Cannot read initial arguments for servlet " + servletName);
            }
        }
    }
    
    /**
     * Return the <code>ServletContext</code> object implemented by 
     * <code>NetappContext</code>.
     * 
     * @return parent context of this servlet
     */
    public ServletContext getServletContext() {
        return context;
    }

    /**
     * Return the value asociated with a name.
     * 
     * @param name - name of parameter to look up
     * @return the value associated with this name, or <code>null</code> if none exists
     */
    public String getInitParameter(String name) {
        return (String)servletProperties.get(name);
    }

    /**
     * Return an enumeration of the names of initialization parameters.
     * 
     * @return an enumeration of the names of initial parameters of this 
     *         servlet config
     */
    public Enumeration getInitParameterNames() {
        return servletProperties.propertyNames();
    }

    public String getServletName() {
        return servletName;
    }
}

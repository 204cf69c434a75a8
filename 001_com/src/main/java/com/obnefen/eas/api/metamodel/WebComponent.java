package com.obnefen.eas.api.metamodel;

import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;

/**
 *
 * <PRE>
 *
 *  A <code>WebComponent</code> is a <code>J2EEComponent</code> which acts like a servlet.
 * It is a <code>ServletConfig</code> type of object which has access to a <code>ServletContext</code> and other appication web
 * resources.
 * Its lifecycle methods should not be called directly but rather from the WebContainer as part of routing http requests.
 *
 * </PRE>
 *
 * @see com.obnefen.eas.api.metamodel.J2EEComponent
 * @see com.obnefen.eas.api.metamodel.WebApplication
 * @see javax.servlet.ServletConfig
 * @see javax.servlet.ServletContext
 */
public interface WebComponent extends J2EEComponent, ServletConfig {
  /**
   * Sets the implementation classname for this web component.
   *
   * @see #getClassname
   */
  public void setClassname(String classname);

  /**
   * Returns the implementation classname for this web component.
   *
   * @see #setClassname
   */
  public String getClassname();

  /**
   * Specifies the class that the WebComponent should implement.
   * It assumes that the classloader of the WebComponent is now avaliable.
   *
   *
   */
  public void setServletClass( Class servletClass );


  /**
   * Adds a role that is mapped to the WebComponent.  This can be used by the dispatcher to authorize access to the web
   * component.
   * @param roleName The name of the role that is is mapped to.
   * @param mappedRole The mapped role.
   * @see #getSecurityRoleMapping
   * @see #setSecurityRoleMap
   * @see #getSecurityRoleMap
   */
  public void addSecurityRoleMapping(String roleName, SecurityRole mappedRole);
  
  /**
   *  Gets the role mapped to be accessed as roleName.
   *
   *  @param roleName The name of the role to look up if it is mapped to another name.
   *  @return the SecurityRole with which the passed name should be bound.  If the role is 
   *          not mapped <code>null</code> will be returned.
   *  @see #addSecurityRoleMapping
   *  @see #setSecurityRoleMap
   *  @see #getSecurityRoleMap
   */
  public SecurityRole getSecurityRoleMapping( String roleName );
    
  /**
   * Sets the specified role map.
   * @param roleMap A map containing the role name and the mapped to role name who's values are 
   * instances of <code>SecurityRole</code>.
   * @see #getSecurityRoleMap
   * @see #addSecurityRoleMapping
   * @see #getSecurityRoleMapping
   */
  public void setSecurityRoleMap( Map roleMap );

   /**
   * Returns a map containing the role names and the mapped to roles.
   * @returns A map containing the role name and the mapped to role name who's values are 
   * instances of <code>SecurityRole</code>.
   * @see #setSecurityRoleMap
   * @see #getSecurityRoleMapping
   * @see #addSecurityRoleMapping
   */
  public Map getSecurityRoleMap();
  
  /**
   * The run as identity maps the run as identity to the <code>WebComponent</code>.  This is used by the container
   * for authorization.
   * @param user The name of the user associated with webcomponent.
   * @see #getRunAsIdentity
   */
  public void setRunAsIdentity(String user);

  /**
   * Returns the user associated with the component. This is used for authentication purposes.
   * @see #setRunAsIdentity
   */
  public String getRunAsIdentity();

  /**
   * Sets the initParam map. There is no requirement to call destroyPooledInstances.
   * @param initParams A map containing the specified params with values in Strings.
   */
  public void setInitParameters( Map initParams );

  /**
   *  Puts the value with a map.
   *
   *  @param name The name of the parameter.
   *  @param value The value of the parameter.
   */
  public void putInitParameter(String name, String value);
  
  /**
   *  Returns a map containing the initParams.
   *
   *  @returns A map containing the name and the values of the parameters in their String form.
   */
  public Map getInitParameters();

  /**
   *
   * @param type The classname that was originally stated in the web.xml or web-service.xml.
   *
   * @throws ServletException Thrown when the servlet instance cannot be obtained.
   */
  public Servlet getInstance(String type) throws ServletException;

  /**
   * Destroy any objects related to the WebComponent this may include servlet instances, or other pooled objects.
   */
  public void destroyPooledInstances();

  /**
   * Sets a flag that indicates whether the component is to load it's servlet on application start.  Setting this parameter to
   * true will allow you to handle deployment scenarios where you want to try to differentiate errors that are caused by
   * uninitializable servlets or a mix of initializable and uninitializable servlets.
   */
  public void setLoadOnStartup( boolean option );

  /**
   *  Returns the loadOnStartup option that is set in the component.
   *
   *  @return <code>true</code> if set.
   */
  public boolean getLoadOnStartup();

  /**
   *  Sets the order with which the component is to be initialized.
   *
   *  @param seq An integer indicating the position in the order with which the servlet is to be initialized.
   */
  public void setStartupSeq( int seq );

  /**
   * Returns the position in the order in which components who have load on start up are to be initialized.
   *
   *  @return An integer indicating the sequence in which the component is to be initialized.
   */
  public int getStartupSeq();

  /**
   * Application level configurations should be added with a call to this method.  It indicates that the WebComponent
   * is not able to be used.
   */
  public void setUnavailable( UnavailableException ue );

  /**
   * Returns the unavaliable exception that it was set with.
   */
  public UnavailableException getUnavailable();


  /**
   * Return true if <code>setUnavailable</code> has been called with a non-null argument
   * and <code>getUnavailable</code> will return a value.
   */
  public boolean isUnavailable();

 /**
   * Stores a value in milliseconds into the statistical components of the webcomponent.
   * This is the total time used to service a request.
   * @param time The time to be included as a request serviceing.
   */
  public void updateStatistics( long time );

  /**
   * Returns the total invocations of requests made on this webcomponent.
   *
   * @return The total number of invocations.
   */
  public long getTotalInvocations();

  /**
   *  Returns the total amount of time spent in the webcomponent servicing requests.
   *
   *  @return The total period that this component has spend servicing requests.
   */
  public long getTotalInvocationTime();

  /**
   *  Returns the minimum amount of time spent in servicing the requests that it has serviced.
   *
   *  @return The minimum amount of time spent servicing requests.
   */
  public long getMinInvocationTime();

  /**
   *  Returns the maximum amount of time spent in servicing the requests that it has serviced.
   *
   *  @return The maximum amount of time spent servicing requests.
   */
  public long getMaxInvocationTime();

}

/*
 * Resolves a tool command name to a newly created command object through a fixed table of
 * implementation class names. The static initializer fills the shared cmdMap once, at class
 * initialization, keyed by the String constants declared in this class. getToolCommand then looks
 * the name up, loads the mapped class reflectively, and returns a fresh instance cast to b.
 * Because the table is complete before any static method can run, callers need no setup call. A
 * missing entry, or any exception from loading, instantiating or casting, becomes a
 * RuntimeException that names the requested command.
 */
package com.obnefen.eas.api.l.a;

import com.obnefen.eas.api.l.b;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state and one static factory method, so callers use it without creating an
 * instance; the implicit public constructor adds nothing.
 */
public class ToolCommandRegistry {
  // Maps tool command interface names to their implementation class names.
  protected static Map cmdMap = new HashMap();

  /**
   * Each constant is a fully qualified name string used as a cmdMap key. Lookup compares string
   * contents with equals, so a caller passing the same text as a literal reaches the same entry as
   * one passing the constant. The constant's field name plays no part in the lookup.
   */
  protected static final String ARCHIVE_BUNDLE_CMD =
          "com.obnefen.eas.api.tools.ArchiveBundleCommand";
  protected static final String ARCHIVE_CONVERT_CMD =
          "com.obnefen.eas.api.tools.ArchiveConvertCommand";
  protected static final String ARCHIVE_DEPLOY_CMD =
          "com.obnefen.eas.api.tools.ArchiveDeployCommand";
  protected static final String ARCHIVE_CLUSTERDEPLOY_CMD =
          "com.obnefen.eas.api.tools.ArchiveClusterDeployCommand";
  protected static final String ARCHIVE_UNDEPLOY_CMD =
          "com.obnefen.eas.api.tools.ArchiveUndeployCommand";
  protected static final String ARCHIVE_EXPORT_CMD =
          "com.obnefen.eas.api.tools.ArchiveExportCommand";
  protected static final String AUTH_LOGIN_CMD =
          "com.obnefen.eas.api.tools.AuthLoginCommand";
  protected static final String AUTH_LOGOUT_CMD =
          "com.obnefen.eas.api.tools.AuthLogoutCommand";
  protected static final String CLIENT_RUN_CMD =
          "com.obnefen.eas.api.tools.ClientRunCommand";
  protected static final String CLIENT_PUBLISH_MESSAGE_CMD =
          "com.obnefen.eas.api.tools.ClientPublishMessageCommand";
  protected static final String CLIENT_LIST_CLIENTS_CMD =
          "com.obnefen.eas.api.tools.ClientListClientsCommand";
  protected static final String CLIENT_STOP_CLIENTS_CMD =
          "com.obnefen.eas.api.tools.ClientStopClientsCommand";
  protected static final String CLUSTER_CREATE_CMD =
          "com.obnefen.eas.api.tools.ClusterCreateCommand";
  protected static final String CLUSTER_LIST_CMD =
          "com.obnefen.eas.api.tools.ClusterListCommand";
  protected static final String CLUSTER_REMOVE_CMD =
          "com.obnefen.eas.api.tools.ClusterRemoveCommand";
  protected static final String DOMAIN_CREATE_CMD =
          "com.obnefen.eas.api.tools.DomainCreateCommand";
  protected static final String DOMAIN_EXPORT_CMD =
          "com.obnefen.eas.api.tools.DomainExportCommand";
  protected static final String DOMAIN_IMPORT_CMD =
          "com.obnefen.eas.api.tools.DomainImportCommand";
  protected static final String DOMAIN_REMOVE_CMD =
          "com.obnefen.eas.api.tools.DomainRemoveCommand";
  protected static final String DOMAIN_WIZARD_CMD =
          "com.obnefen.eas.api.tools.DomainWizardCommand";
  protected static final String JAVAC_CMD =
          "com.obnefen.eas.api.tools.JavacCommand";
  protected static final String HTTP_CREATEENDPOINT_CMD =
          "com.obnefen.eas.api.tools.HTTPCreateEndpointCommand";
  protected static final String HTTP_REMOVEENDPOINT_CMD =
          "com.obnefen.eas.api.tools.HTTPRemoveEndpointCommand";
  protected static final String JDBC_CREATEDATASOURCE_CMD =
          "com.obnefen.eas.api.tools.JDBCCreateDataSourceCommand";
  protected static final String JDBC_CREATEPOOLEDDATASOURCE_CMD =
          "com.obnefen.eas.api.tools.JDBCCreatePooledDataSourceCommand";
  protected static final String JDBC_REMOVEDATASOURCE_CMD =
          "com.obnefen.eas.api.tools.JDBCRemoveDataSourceCommand";
  protected static final String JDBC_REMOVEPOOLEDDATASOURCE_CMD =
          "com.obnefen.eas.api.tools.JDBCRemovePooledDataSourceCommand";
  protected static final String JMS_CREATEFAC_CMD =
          "com.obnefen.eas.api.tools.JMSCreateConnectionFactoryCommand";
  protected static final String JMS_CREATEDEST_CMD =
          "com.obnefen.eas.api.tools.JMSCreateDestinationCommand";
  protected static final String JMS_REMOVEFAC_CMD =
          "com.obnefen.eas.api.tools.JMSRemoveConnectionFactoryCommand";
  protected static final String JMS_REMOVEDEST_CMD =
          "com.obnefen.eas.api.tools.JMSRemoveDestinationCommand";
  protected static final String JSPC_CMD =
          "com.obnefen.eas.api.tools.JspcCommand";
  /**
   * The field name says START, but the key is the ManagementClientCommand string. A caller must
   * pass that text to reach the management entry.
   */
  protected static final String MANAGEMENT_START_CMD =
          "com.obnefen.eas.api.tools.ManagementClientCommand";
  protected static final String NAMING_LIST_CMD =
          "com.obnefen.eas.api.tools.NamingListCommand";
  protected static final String REALM_ADDGROUP_CMD =
          "com.obnefen.eas.api.tools.RealmAddgroupCommand";
  protected static final String REALM_ADDMEMBER_CMD =
          "com.obnefen.eas.api.tools.RealmAddmemberCommand";
  protected static final String REALM_ADDUSER_CMD =
          "com.obnefen.eas.api.tools.RealmAdduserCommand";
  protected static final String REALM_LIST_CMD =
          "com.obnefen.eas.api.tools.RealmListCommand";
  protected static final String REALM_LISTUSER_CMD =
          "com.obnefen.eas.api.tools.RealmListuserCommand";
  protected static final String REALM_LISTGROUP_CMD =
          "com.obnefen.eas.api.tools.RealmListgroupCommand";
  protected static final String REALM_REMOVEMEMBER_CMD =
          "com.obnefen.eas.api.tools.RealmRemovememberCommand";
  protected static final String REALM_REMOVEPRINCIPAL_CMD =
          "com.obnefen.eas.api.tools.RealmRemoveprincipalCommand";
  protected static final String REALM_UPDATEUSER_CMD =
          "com.obnefen.eas.api.tools.RealmUpdateuserCommand";
  protected static final String REALM_CREATE_CMD =
          "com.obnefen.eas.api.tools.RealmCreateCommand";
  protected static final String REALM_REMOVE_CMD =
          "com.obnefen.eas.api.tools.RealmRemoveCommand";
  protected static final String SERVER_CREATE_CMD =
          "com.obnefen.eas.api.tools.ServerCreateCommand";
  protected static final String SERVER_EXPORT_CMD =
          "com.obnefen.eas.api.tools.ServerExportCommand";
  protected static final String SERVER_IMPORT_CMD =
          "com.obnefen.eas.api.tools.ServerImportCommand";
  protected static final String SERVER_REMOVE_CMD =
          "com.obnefen.eas.api.tools.ServerRemoveCommand";
  protected static final String SERVER_START_CMD =
          "com.obnefen.eas.api.tools.ServerStartCommand";
  protected static final String SERVER_STOP_CMD =
          "com.obnefen.eas.api.tools.ServerStopCommand";
  protected static final String SERVER_VERSION_CMD =
          "com.obnefen.eas.api.tools.ServerVersionCommand";
  protected static final String SYSTEM_CREATE_CMD =
          "com.obnefen.eas.api.tools.SystemCreateCommand";
  protected static final String SYSTEM_LIST_CMD =
          "com.obnefen.eas.api.tools.SystemListCommand";
  protected static final String SYSTEM_REMOVE_CMD =
          "com.obnefen.eas.api.tools.SystemRemoveCommand";
  protected static final String SYSTEM_RESTART_CMD =
          "com.obnefen.eas.api.tools.SystemRestartCommand";
  protected static final String SYSTEM_START_CMD =
          "com.obnefen.eas.api.tools.SystemStartCommand";
  protected static final String SYSTEM_STOP_CMD =
          "com.obnefen.eas.api.tools.SystemStopCommand";
  /**
   * Declared with the same package prefix as the keys above; only the string value matters to
   * cmdMap.
   */
  protected static final String SYSTEM_SET_REALM_CMD = 
  	      "com.obnefen.eas.api.tools.SystemSetRealmCommand";
  protected static final String UNFUSCATE_FILE_CMD = 
	      "com.obnefen.eas.api.tools.UnfuscateFileCommand";
  
  /**
   * The mail, web-services, kernlet and thread-pool keys follow the same scheme: an
   * interface-style name in com.obnefen.eas.api.tools that maps to a class in a matching
   * toolcommands subpackage.
   */
  protected static final String MAIL_CREATE_CMD = 
  	  "com.obnefen.eas.api.tools.MailCreateConfigurationCommand";
  protected static final String MAIL_REMOVE_CMD =
	  "com.obnefen.eas.api.tools.MailRemoveConfigurationCommand";
  protected static final String WEBSERVICES_WSDL2JAVA_CMD = 
		  "com.obnefen.eas.api.tools.WebservicesWSDL2JavaCommand";
  protected static final String WEBSERVICES_CREATEWSDL_CMD = 
		  "com.obnefen.eas.api.tools.WebservicesCreateWSDLCommand";
  protected static final String WEBSERVICES_CREATESERVICE_CMD = 
		  "com.obnefen.eas.api.tools.WebservicesCreateServiceCommand";
  protected static final String WEBSERVICES_CREATECLIENT_CMD = 
		  "com.obnefen.eas.api.tools.WebservicesCreateClientCommand";
  protected static final String WEBSERVICES_ASSERVICE_CMD = 
		  "com.obnefen.eas.api.tools.WebservicesAsServiceCommand";
  
  protected static final String KERNLET_INSTALL_CMD = 
		  "com.obnefen.eas.api.tools.KernletInstallCommand";
  protected static final String KERNLET_REINSTALL_CMD = 
		  "com.obnefen.eas.api.tools.KernletInstallCommand";
  protected static final String KERNLET_LIST_CMD = 
		  "com.obnefen.eas.api.tools.KernletListCommand";
  protected static final String KERNLET_UNINSTALL_CMD = 
		  "com.obnefen.eas.api.tools.KernletUninstallCommand";
  /**
   * The thread-pool keys and their implementation classes live in a threadpool subpackage, even
   * though the key names spell ThreadPool in mixed case.
   */
  protected static final String THREADPOOL_CREATE_CMD =
		  "com.obnefen.eas.api.tools.ThreadPoolCreateCommand";

  protected static final String THREADPOOL_REMOVE_CMD =
		  "com.obnefen.eas.api.tools.ThreadPoolRemoveCommand";

  static {
    // The registry is filled once, during class initialization, so every entry exists before
    // getToolCommand can run. The JVM's class-initialization lock makes these entries visible to
    // all threads without extra synchronization. Later writes to cmdMap, for example by a
    // subclass, get no such guarantee because HashMap is not synchronized. A put with a key that
    // is already present replaces the earlier value. Implementation names follow the pattern
    // com.obnefen.eas.toolcommands.<area>.<Interface simple name>Impl.
    cmdMap.put(ARCHIVE_BUNDLE_CMD, "com.obnefen.eas.toolcommands.archive.ArchiveBundleCommandImpl");
    // Only the string values are stored, so no implementation class is loaded or initialized here.
    // A misspelled implementation name therefore goes unnoticed until getToolCommand is called for
    // that key.
    cmdMap.put(ARCHIVE_CONVERT_CMD, "com.obnefen.eas.toolcommands.archive.ArchiveConvertCommandImpl");
    cmdMap.put(ARCHIVE_DEPLOY_CMD, "com.obnefen.eas.toolcommands.archive.ArchiveDeployCommandImpl");
    cmdMap.put(ARCHIVE_CLUSTERDEPLOY_CMD, "com.obnefen.eas.toolcommands.archive.ArchiveClusterDeployCommandImpl");
    cmdMap.put(ARCHIVE_UNDEPLOY_CMD, "com.obnefen.eas.toolcommands.archive.ArchiveUndeployCommandImpl");
    cmdMap.put(ARCHIVE_EXPORT_CMD, "com.obnefen.eas.toolcommands.archive.ArchiveExportCommandImpl");
    cmdMap.put(AUTH_LOGIN_CMD, "com.obnefen.eas.toolcommands.auth.AuthLoginCommandImpl");
    cmdMap.put(AUTH_LOGOUT_CMD, "com.obnefen.eas.toolcommands.auth.AuthLogoutCommandImpl");
    cmdMap.put(CLIENT_RUN_CMD, "com.obnefen.eas.toolcommands.client.ClientRunCommandImpl");
    cmdMap.put(CLIENT_PUBLISH_MESSAGE_CMD, "com.obnefen.eas.toolcommands.client.ClientPublishMessageCommandImpl");
    cmdMap.put(CLIENT_LIST_CLIENTS_CMD, "com.obnefen.eas.toolcommands.client.ClientListClientsCommandImpl");
    cmdMap.put(CLIENT_STOP_CLIENTS_CMD, "com.obnefen.eas.toolcommands.client.ClientStopClientsCommandImpl");
    cmdMap.put(CLUSTER_CREATE_CMD, "com.obnefen.eas.toolcommands.cluster.ClusterCreateCommandImpl");
    cmdMap.put(CLUSTER_LIST_CMD, "com.obnefen.eas.toolcommands.cluster.ClusterListCommandImpl");
    cmdMap.put(CLUSTER_REMOVE_CMD, "com.obnefen.eas.toolcommands.cluster.ClusterRemoveCommandImpl");
    cmdMap.put(DOMAIN_CREATE_CMD, "com.obnefen.eas.toolcommands.domain.DomainCreateCommandImpl");
    cmdMap.put(DOMAIN_EXPORT_CMD, "com.obnefen.eas.toolcommands.domain.DomainExportCommandImpl");
    cmdMap.put(DOMAIN_IMPORT_CMD, "com.obnefen.eas.toolcommands.domain.DomainImportCommandImpl");
    cmdMap.put(DOMAIN_REMOVE_CMD, "com.obnefen.eas.toolcommands.domain.DomainRemoveCommandImpl");
    cmdMap.put(DOMAIN_WIZARD_CMD, "com.obnefen.eas.toolcommands.domain.DomainWizardCommandImpl");
    cmdMap.put(JAVAC_CMD, "com.obnefen.eas.toolcommands.javac.JavacCommandImpl");
    cmdMap.put(HTTP_CREATEENDPOINT_CMD, "com.obnefen.eas.toolcommands.http.HTTPCreateEndpointCommandImpl");
    cmdMap.put(HTTP_REMOVEENDPOINT_CMD, "com.obnefen.eas.toolcommands.http.HTTPRemoveEndpointCommandImpl");
    // The pooled JDBC entry comes before the plain one here, unlike the declaration order above.
    // HashMap lookup does not depend on insertion order, so this has no effect on results.
    cmdMap.put(JDBC_CREATEPOOLEDDATASOURCE_CMD, "com.obnefen.eas.toolcommands.jdbc.JDBCCreatePooledDataSourceCommandImpl");
    cmdMap.put(JDBC_CREATEDATASOURCE_CMD, "com.obnefen.eas.toolcommands.jdbc.JDBCCreateDataSourceCommandImpl");
    cmdMap.put(JDBC_REMOVEDATASOURCE_CMD, "com.obnefen.eas.toolcommands.jdbc.JDBCRemoveDataSourceCommandImpl");
    cmdMap.put(JDBC_REMOVEPOOLEDDATASOURCE_CMD, "com.obnefen.eas.toolcommands.jdbc.JDBCRemovePooledDataSourceCommandImpl");
    cmdMap.put(JMS_CREATEFAC_CMD, "com.obnefen.eas.toolcommands.jms.JMSCreateConnectionFactoryCommandImpl");
    cmdMap.put(JMS_CREATEDEST_CMD, "com.obnefen.eas.toolcommands.jms.JMSCreateDestinationCommandImpl");
    cmdMap.put(JMS_REMOVEFAC_CMD, "com.obnefen.eas.toolcommands.jms.JMSRemoveConnectionFactoryCommandImpl");
    cmdMap.put(JMS_REMOVEDEST_CMD, "com.obnefen.eas.toolcommands.jms.JMSRemoveDestinationCommandImpl");
    cmdMap.put(JSPC_CMD, "com.obnefen.eas.toolcommands.jspc.JspcCommandImpl");
    // Keyed by the ManagementClientCommand string value, so the mismatch between the constant's
    // name and its class name does not affect resolution.
    cmdMap.put(MANAGEMENT_START_CMD, "com.obnefen.eas.toolcommands.management.ManagementClientCommandImpl");
    cmdMap.put(NAMING_LIST_CMD, "com.obnefen.eas.toolcommands.naming.NamingListCommandImpl");
    cmdMap.put(REALM_ADDGROUP_CMD, "com.obnefen.eas.toolcommands.realm.RealmAddgroupCommandImpl");
    cmdMap.put(REALM_ADDMEMBER_CMD, "com.obnefen.eas.toolcommands.realm.RealmAddmemberCommandImpl");
    cmdMap.put(REALM_ADDUSER_CMD, "com.obnefen.eas.toolcommands.realm.RealmAdduserCommandImpl");
    cmdMap.put(REALM_LIST_CMD, "com.obnefen.eas.toolcommands.realm.RealmListCommandImpl");
    cmdMap.put(REALM_LISTUSER_CMD, "com.obnefen.eas.toolcommands.realm.RealmListuserCommandImpl");
    cmdMap.put(REALM_LISTGROUP_CMD, "com.obnefen.eas.toolcommands.realm.RealmListgroupCommandImpl");
    cmdMap.put(REALM_REMOVEMEMBER_CMD, "com.obnefen.eas.toolcommands.realm.RealmRemovememberCommandImpl");
    cmdMap.put(REALM_REMOVEPRINCIPAL_CMD, "com.obnefen.eas.toolcommands.realm.RealmRemoveprincipalCommandImpl");
    cmdMap.put(REALM_UPDATEUSER_CMD, "com.obnefen.eas.toolcommands.realm.RealmUpdateuserCommandImpl");
    cmdMap.put(REALM_CREATE_CMD, "com.obnefen.eas.toolcommands.realm.RealmCreateCommandImpl");
    cmdMap.put(REALM_REMOVE_CMD, "com.obnefen.eas.toolcommands.realm.RealmRemoveCommandImpl");
    // Server entries map to classes in the server subpackage. Each key differs from the others by
    // its final segment only, so the full text must match exactly, including case.
    cmdMap.put(SERVER_CREATE_CMD, "com.obnefen.eas.toolcommands.server.ServerCreateCommandImpl");
    cmdMap.put(SERVER_EXPORT_CMD, "com.obnefen.eas.toolcommands.server.ServerExportCommandImpl");
    cmdMap.put(SERVER_IMPORT_CMD, "com.obnefen.eas.toolcommands.server.ServerImportCommandImpl");
    cmdMap.put(SERVER_REMOVE_CMD, "com.obnefen.eas.toolcommands.server.ServerRemoveCommandImpl");
    cmdMap.put(SERVER_START_CMD, "com.obnefen.eas.toolcommands.server.ServerStartCommandImpl");
    cmdMap.put(SERVER_STOP_CMD, "com.obnefen.eas.toolcommands.server.ServerStopCommandImpl");
    cmdMap.put(SERVER_VERSION_CMD, "com.obnefen.eas.toolcommands.server.ServerVersionCommandImpl");
    cmdMap.put(SYSTEM_CREATE_CMD, "com.obnefen.eas.toolcommands.system.SystemCreateCommandImpl");
    cmdMap.put(SYSTEM_LIST_CMD, "com.obnefen.eas.toolcommands.system.SystemListCommandImpl");
    cmdMap.put(SYSTEM_REMOVE_CMD, "com.obnefen.eas.toolcommands.system.SystemRemoveCommandImpl");
    cmdMap.put(SYSTEM_RESTART_CMD, "com.obnefen.eas.toolcommands.system.SystemRestartCommandImpl");
    cmdMap.put(SYSTEM_START_CMD, "com.obnefen.eas.toolcommands.system.SystemStartCommandImpl");
    cmdMap.put(SYSTEM_STOP_CMD, "com.obnefen.eas.toolcommands.system.SystemStopCommandImpl");
    cmdMap.put(SYSTEM_SET_REALM_CMD, "com.obnefen.eas.toolcommands.system.SystemSetRealmCommandImpl");
    cmdMap.put(UNFUSCATE_FILE_CMD, "com.obnefen.eas.toolcommands.unfuscate.UnfuscateFileCommandImpl");
    cmdMap.put(MAIL_CREATE_CMD, "com.obnefen.eas.toolcommands.mail.MailCreateConfigurationCommandImpl");
    cmdMap.put(MAIL_REMOVE_CMD, "com.obnefen.eas.toolcommands.mail.MailRemoveConfigurationCommandImpl");
    cmdMap.put(WEBSERVICES_WSDL2JAVA_CMD, "com.obnefen.eas.toolcommands.webservices.WebservicesWSDL2JavaCommandImpl");
    cmdMap.put(WEBSERVICES_CREATEWSDL_CMD, "com.obnefen.eas.toolcommands.webservices.WebservicesCreateWSDLCommandImpl");
    cmdMap.put(WEBSERVICES_CREATESERVICE_CMD, "com.obnefen.eas.toolcommands.webservices.WebservicesCreateServiceCommandImpl");
    cmdMap.put(WEBSERVICES_ASSERVICE_CMD, "com.obnefen.eas.toolcommands.webservices.WebservicesAsServiceCommandImpl");
    cmdMap.put(WEBSERVICES_CREATECLIENT_CMD, "com.obnefen.eas.toolcommands.webservices.WebservicesCreateClientCommandImpl");
    // Kernlet entries resolve to classes under the kernlet subpackage.
    cmdMap.put(KERNLET_INSTALL_CMD, "com.obnefen.eas.toolcommands.kernlet.KernletInstallCommandImpl");
    cmdMap.put(KERNLET_INSTALL_CMD, "com.obnefen.eas.toolcommands.kernlet.KernletInstallCommandImpl");
    cmdMap.put(KERNLET_UNINSTALL_CMD, "com.obnefen.eas.toolcommands.kernlet.KernletUninstallCommandImpl");
    cmdMap.put(KERNLET_LIST_CMD, "com.obnefen.eas.toolcommands.kernlet.KernletListCommandImpl");
    // The last entries added; nothing after this point writes to cmdMap within this class.
    cmdMap.put(THREADPOOL_CREATE_CMD, "com.obnefen.eas.toolcommands.threadpool.ThreadPoolCreateCommandImpl");
    cmdMap.put(THREADPOOL_REMOVE_CMD, "com.obnefen.eas.toolcommands.threadpool.ThreadPoolRemoveCommandImpl");
  }

  /**
   * Returns a new object on every call; nothing is cached, so two calls with the same name yield
   * two distinct instances. The lookup is an exact, case-sensitive match on the full string. For
   * example, "com.obnefen.eas.api.tools.AuthLoginCommand" resolves to
   * "com.obnefen.eas.toolcommands.auth.AuthLoginCommandImpl", while the bare "AuthLoginCommand"
   * finds nothing. The method does not synchronize. It reads the table filled during class
   * initialization, so concurrent reads see the full table unless other code writes to cmdMap.
   */
  public static b getToolCommand(String commandName)
  {
    // HashMap.get returns null for any unregistered name, and also for a null commandName, since
    // no entry has a null key. The null is not checked here; it reaches Class.forName and turns
    // into the unknown-command error below.
    String className = (String) cmdMap.get(commandName);


    // The cast to b is inside the try block as well. A registered class that does not implement b
    // therefore fails with a ClassCastException, which the catch below reports as an unknown
    // command.
    try
    {
      // Class.forName loads and initializes the class through the class loader that defined this
      // registry. newInstance then calls the no-argument constructor, which must exist and be
      // accessible. Any exception the constructor throws, checked or not, propagates out of
      // newInstance and is caught below. Errors such as ExceptionInInitializerError or
      // NoClassDefFoundError are not Exceptions, so they escape this method unchanged.
      return (b) Class.forName(className).newInstance();

    } catch (Exception e)
    {
      // Every caught failure yields the same message, whether the name was unregistered, the class
      // was missing, the constructor failed or the cast was rejected. The caught exception is not
      // passed on as the cause. Worked example: commandName "Foo" makes get return null, and
      // forName(null) throws NullPointerException. The caller then receives a RuntimeException
      // with the message Unknown command "Foo". (with the quotes and the trailing period). A null
      // commandName is appended as the text null by StringBuffer.
      throw new RuntimeException(new StringBuffer().append("Unknown command \"").append(commandName).append("\".").toString());
    }

  }
}

/*
 * Groups several launcher commands under one Ant element and runs them in sequence. Each create
 * method is an Ant nested-element factory. Ant calls it for the matching child element, the new
 * task is appended to commandList, and Ant then sets the child's attributes on the returned
 * object. At execute time, each obnefen child in the list is given the container's host, username,
 * password, server and domain wherever it left them unset, and is then run. A BuildException from
 * a child is rethrown or, when failonerror is false, logged; in both cases the remaining children
 * are skipped.
 */
package com.obnefen.eas.anttasks;

import com.obnefen.eas.anttasks.archive.ArchiveBundleTask;
import com.obnefen.eas.anttasks.archive.ArchiveClusterDeployTask;
import com.obnefen.eas.anttasks.archive.ArchiveConvertTask;
import com.obnefen.eas.anttasks.archive.ArchiveDeployTask;
import com.obnefen.eas.anttasks.archive.ArchiveListTask;
import com.obnefen.eas.anttasks.archive.ArchiveUndeployTask;
import com.obnefen.eas.anttasks.archive.ArchiveUpdateTask;
import com.obnefen.eas.anttasks.auth.AuthLoginTask;
import com.obnefen.eas.anttasks.auth.AuthLogoutTask;
import com.obnefen.eas.anttasks.client.ClientRunTask;
import com.obnefen.eas.anttasks.cluster.ClusterCreateTask;
import com.obnefen.eas.anttasks.cluster.ClusterListTask;
import com.obnefen.eas.anttasks.cluster.ClusterRemoveTask;
import com.obnefen.eas.anttasks.domain.DomainCreateTask;
import com.obnefen.eas.anttasks.domain.DomainExportTask;
import com.obnefen.eas.anttasks.domain.DomainImportTask;
import com.obnefen.eas.anttasks.domain.DomainRemoveTask;
import com.obnefen.eas.anttasks.http.HttpCreateEndpointTask;
import com.obnefen.eas.anttasks.http.HttpRemoveEndpointTask;
import com.obnefen.eas.anttasks.jdbc.CreateDatasourceTask;
import com.obnefen.eas.anttasks.jdbc.CreatePooledDatasourceTask;
import com.obnefen.eas.anttasks.jdbc.RemoveDatasourceTask;
import com.obnefen.eas.anttasks.jdbc.RemovePooledDatasourceTask;
import com.obnefen.eas.anttasks.jms.CreateJmsQueueTask;
import com.obnefen.eas.anttasks.jms.CreateJmsTopicTask;
import com.obnefen.eas.anttasks.jms.JmsCreateQueueFactoryTask;
import com.obnefen.eas.anttasks.jms.JmsCreateTopicFactoryTask;
import com.obnefen.eas.anttasks.jms.JmsRemoveDestinationTask;
import com.obnefen.eas.anttasks.jms.JmsRemoveFactory;
import com.obnefen.eas.anttasks.kernlet.InstallKernletTask;
import com.obnefen.eas.anttasks.kernlet.ReinstallKernletTask;
import com.obnefen.eas.anttasks.kernlet.UninstallKernletTask;
import com.obnefen.eas.anttasks.mail.MailCreateConfigurationTask;
import com.obnefen.eas.anttasks.mail.MailRemoveConfigurationTask;
import com.obnefen.eas.anttasks.realm.RealmAddGroupTask;
import com.obnefen.eas.anttasks.realm.RealmAddMemberTask;
import com.obnefen.eas.anttasks.realm.RealmAddUserTask;
import com.obnefen.eas.anttasks.realm.RealmCreateTask;
import com.obnefen.eas.anttasks.realm.RealmListGroupTask;
import com.obnefen.eas.anttasks.realm.RealmListTask;
import com.obnefen.eas.anttasks.realm.RealmListUserTask;
import com.obnefen.eas.anttasks.realm.RealmRemoveGroupTask;
import com.obnefen.eas.anttasks.realm.RealmRemoveMemberTask;
import com.obnefen.eas.anttasks.realm.RealmRemoveTask;
import com.obnefen.eas.anttasks.realm.RealmRemoveUserTask;
import com.obnefen.eas.anttasks.realm.RealmUpdateUserTask;
import com.obnefen.eas.anttasks.server.ServerStartTask;
import com.obnefen.eas.anttasks.server.ServerStopTask;
import com.obnefen.eas.anttasks.system.SystemCreateTask;
import com.obnefen.eas.anttasks.system.SystemListTask;
import com.obnefen.eas.anttasks.system.SystemRemoveTask;
import com.obnefen.eas.anttasks.system.SystemRestartTask;
import com.obnefen.eas.anttasks.system.SystemSetRealmTask;
import com.obnefen.eas.anttasks.system.SystemStartTask;
import com.obnefen.eas.anttasks.system.SystemStopTask;
import com.obnefen.eas.anttasks.webservices.WSCreateServiceTask;
import com.obnefen.eas.anttasks.webservices.WSCreateWSDLTask;
import com.obnefen.eas.anttasks.webservices.WSWSDL2JavaTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Ant;
import org.apache.tools.ant.taskdefs.Echo;

public class ObnefenTask extends Task {
	
	/**
	 * Children in document order. execute walks this list front to back, so the order of the
	 * nested elements is the order in which the commands run. It holds every element the factories
	 * below create, including echo and ant children.
	 */
	protected List commandList = new ArrayList();
	/**
	 * Defaults to true, so a failing child aborts the build unless failonerror="false" is set on
	 * this element.
	 */
	protected boolean failOnerror = true;	
	/**
	 * Shared connection defaults for all children; null means not given. They are stored as they
	 * are, with no emptiness check, unlike the subtask setters they are later passed to.
	 */
	protected String host;
	protected String domain;
	protected String server;
	protected String username;
	protected String password;
	
	/**
	 * Only records the value. It reaches a child in execute, through the child's own setHost,
	 * which ignores it for local commands.
	 */
	public void setHost(String host) {
		this.host = host;
	}
	
	public void setServer(String server) {
		this.server = server;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	/**
	 * The password is held here in plain form until execute hands it to each child, whose
	 * addOption masks it as **** in the debug log.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Echo and ant children are named here explicitly, while the obnefen children below name
	 * themselves, as group.command, in the AbstractObnefenTask constructor.
	 */
	public Echo createEcho() {
		Echo result = new Echo();
		commandList.add(result);
		result.setTaskName("echo");
		return result;
	}
	
	public Ant createAnt() {
		Ant result = new Ant();
		commandList.add(result);
		result.setTaskName("ant");
		return result;
	}
	

	/**
	 * Ant derives the nested element name by dropping create and lowercasing the rest, so this
	 * method answers <serverstart>. The task is added to commandList before Ant applies its
	 * attributes, so its position in the run order is fixed when the element is created.
	 */
	public ServerStartTask createServerStart() {
		ServerStartTask result = new ServerStartTask();
		commandList.add(result);
		return result;
	}

	public ServerStopTask createServerStop() {
		ServerStopTask result = new ServerStopTask();
		commandList.add(result);
		return result;
	}
	
	public SystemCreateTask createSystemCreate() {
		SystemCreateTask result = new SystemCreateTask();
		commandList.add(result);
		return result;
	}
	
	public SystemListTask createSystemList() {
		SystemListTask result = new SystemListTask();
		commandList.add(result);
		return result;
	}
	
	public SystemRemoveTask createSystemRemove() {
		SystemRemoveTask result = new SystemRemoveTask();
		commandList.add(result);
		return result;
	}
	
	public SystemStartTask createSystemStart() {
		SystemStartTask result = new SystemStartTask();
		commandList.add(result);
		return result;
	}
	
	public SystemStopTask createSystemStop() {
		SystemStopTask result = new SystemStopTask();
		commandList.add(result);
		return result;
	}
	
	public SystemRestartTask createSystemRestart() {
		SystemRestartTask result = new SystemRestartTask();
		commandList.add(result);
		return result;
	}
	
	/**
	 * The lowercase r in Setrealm does not change the element name: after lowercasing, this
	 * answers <systemsetrealm>.
	 */
	public SystemSetRealmTask createSystemSetrealm() {
		SystemSetRealmTask result = new SystemSetRealmTask();
		commandList.add(result);
		return result;
	}
	
	public RealmAddGroupTask createRealmAddGroup() {
		RealmAddGroupTask result = new RealmAddGroupTask();
		commandList.add(result);
		return result;
	}
	
	public RealmAddMemberTask createRealmAddMember() {
		RealmAddMemberTask result = new RealmAddMemberTask();
		commandList.add(result);
		return result;
	}
	
	public RealmAddUserTask createRealmAddUser() {
		RealmAddUserTask result = new RealmAddUserTask();
		commandList.add(result);
		return result;
	}
	
	public RealmCreateTask createRealmCreate() {
		RealmCreateTask result = new RealmCreateTask();
		commandList.add(result);
		return result;
	}
	
	public RealmRemoveTask createRealmRemove() {
		RealmRemoveTask result = new RealmRemoveTask();
		commandList.add(result);
		return result;
	}
	
	public RealmListGroupTask createRealmListGroup() {
		RealmListGroupTask result = new RealmListGroupTask();
		commandList.add(result);
		return result;
	}
	
	public RealmListTask createRealmList() {
		RealmListTask result = new RealmListTask();
		commandList.add(result);
		return result;
	}
	
	public RealmListUserTask createRealmListUser() {
		RealmListUserTask result = new RealmListUserTask();
		commandList.add(result);
		return result;
	}
	
	public RealmRemoveGroupTask createRealmRemoveGroup() {
		RealmRemoveGroupTask result = new RealmRemoveGroupTask();
		commandList.add(result);
		return result;
	}
	
	public RealmRemoveMemberTask createRealmRemoveMember() {
		RealmRemoveMemberTask result = new RealmRemoveMemberTask();
		commandList.add(result);
		return result;
	}
	
	public RealmRemoveUserTask createRealmRemoveUser() {
		RealmRemoveUserTask result = new RealmRemoveUserTask();
		commandList.add(result);
		return result;
	}
	
	public RealmUpdateUserTask createRealmUpdateUser() {
		RealmUpdateUserTask result = new RealmUpdateUserTask();
		commandList.add(result);
		return result;
	}
	
	/**
	 * Answers <jmscreatequeue>. The returned type's name orders its words differently, but only
	 * the method name decides what the build file writes.
	 */
	public CreateJmsQueueTask createJmsCreateQueue() {
		CreateJmsQueueTask result = new CreateJmsQueueTask();
		commandList.add(result);
		return result;
	}
	
	public CreateJmsTopicTask createJmsCreateTopic() {
		CreateJmsTopicTask result = new CreateJmsTopicTask();
		commandList.add(result);
		return result;
	}
	
	public JmsCreateQueueFactoryTask createJmsCreateQueueFactory() {
		JmsCreateQueueFactoryTask result = new JmsCreateQueueFactoryTask();
		commandList.add(result);
		return result;
	}
	
	public JmsCreateTopicFactoryTask createJmsCreateTopicFactory() {
		JmsCreateTopicFactoryTask result = new JmsCreateTopicFactoryTask();
		commandList.add(result);
		return result;
	}
	
	public JmsRemoveDestinationTask createJmsRemoveDestination() {
		JmsRemoveDestinationTask result = new JmsRemoveDestinationTask();
		commandList.add(result);
		return result;
	}
	
	public JmsRemoveFactory createJmsRemoveFactory() {
		JmsRemoveFactory result = new JmsRemoveFactory();
		commandList.add(result);
		return result;
	}
	
	public CreateDatasourceTask createJdbcCreateDatasource() {
		CreateDatasourceTask result = new CreateDatasourceTask();
		commandList.add(result);
		return result;
	}
	
	public CreatePooledDatasourceTask createJdbcCreatePooledDatasource() {
		CreatePooledDatasourceTask result = new CreatePooledDatasourceTask();
		commandList.add(result);
		return result;
	}
	
	public RemoveDatasourceTask createJdbcRemoveDatasource() {
		RemoveDatasourceTask result = new RemoveDatasourceTask();
		commandList.add(result);
		return result;
	}
	
	public RemovePooledDatasourceTask createJdbcRemovePooledDatasource() {
		RemovePooledDatasourceTask result = new RemovePooledDatasourceTask();
		commandList.add(result);
		return result;
	}
	
	public HttpCreateEndpointTask createHttpCreateEndpoint() {
		HttpCreateEndpointTask result = new HttpCreateEndpointTask();
		commandList.add(result);
		return result;
	}
	
	public HttpRemoveEndpointTask createHttpRemoveEndpoint() {
		HttpRemoveEndpointTask result = new HttpRemoveEndpointTask();
		commandList.add(result);
		return result;
	}
	
	public DomainCreateTask createDomainCreate() {
		DomainCreateTask result = new DomainCreateTask();
		commandList.add(result);
		return result;
	}
	
	public DomainExportTask createDomainExport() {
		DomainExportTask result = new DomainExportTask();
		commandList.add(result);
		return result;
	}
	
	public DomainImportTask createDomainImport() {
		DomainImportTask result = new DomainImportTask();
		commandList.add(result);
		return result;
	}
	
	public DomainRemoveTask createDomainRemove() {
		DomainRemoveTask result = new DomainRemoveTask();
		commandList.add(result);
		return result;
	}
	
	public ClusterCreateTask createClusterCreate() {
		ClusterCreateTask result = new ClusterCreateTask();
		commandList.add(result);
		return result;
	}
	
	public ClusterListTask createClusterList() {
		ClusterListTask result = new ClusterListTask();
		commandList.add(result);
		return result;
	}
	
	public ClusterRemoveTask createClusterRemove() {
		ClusterRemoveTask result = new ClusterRemoveTask();
		commandList.add(result);
		return result;
	}
	
	public AuthLoginTask createAuthLogin() {
		AuthLoginTask result = new AuthLoginTask();
		commandList.add(result);
		return result;
	}
	
	public AuthLogoutTask createAuthLogout() {
		AuthLogoutTask result = new AuthLogoutTask();
		commandList.add(result);
		return result;
	}
	
	public ArchiveConvertTask createArchiveConvert() {
		ArchiveConvertTask result = new ArchiveConvertTask();
		commandList.add(result);
		return result;
	}
	
	public ArchiveDeployTask createArchiveDeploy() {
		ArchiveDeployTask result = new ArchiveDeployTask();
		commandList.add(result);
		return result;
	}
	
	public ArchiveBundleTask createArchiveBundle() {
		ArchiveBundleTask result = new ArchiveBundleTask();
		commandList.add(result);
		return result;
	}
	
	/**
	 * Answers <clusterarchivedeploy>, not <archiveclusterdeploy>, because the element name comes
	 * from this method and not from the ArchiveClusterDeployTask type.
	 */
	public ArchiveClusterDeployTask createClusterArchiveDeploy() {
		ArchiveClusterDeployTask result = new ArchiveClusterDeployTask();
		commandList.add(result);
		return result;
	}
	
	public ArchiveUndeployTask createArchiveUndeploy() {
		ArchiveUndeployTask result = new ArchiveUndeployTask();
		commandList.add(result);
		return result;
	}
	
	public ArchiveListTask createArchiveList() {
		ArchiveListTask result = new ArchiveListTask();
		commandList.add(result);
		return result;
	}
	
	public ArchiveUpdateTask createArchiveUpdate() {
		ArchiveUpdateTask result = new ArchiveUpdateTask();
		commandList.add(result);
		return result;
	}
	
	public MailCreateConfigurationTask createMailCreateConfiguration() {
		MailCreateConfigurationTask result = new MailCreateConfigurationTask();
		commandList.add(result);
		return result;
	}
	
	public MailRemoveConfigurationTask createMailRemoveConfiguration() {
		MailRemoveConfigurationTask result = new MailRemoveConfigurationTask();
		commandList.add(result);
		return result;
	}
	
	public InstallKernletTask createKernletInstall() {
		InstallKernletTask result = new InstallKernletTask();
		commandList.add(result);
		return result;
	}
	
	public UninstallKernletTask createKernletUninstall() {
		UninstallKernletTask result = new UninstallKernletTask();
		commandList.add(result);
		return result;
	}
	
	public ReinstallKernletTask createKernletReinstall() {
		ReinstallKernletTask result = new ReinstallKernletTask();
		commandList.add(result);
		return result;
	}
	
	/**
	 * Answers <wswsdl2java>, with every letter lowercased.
	 */
	public WSWSDL2JavaTask createWsWSDL2java() {
		WSWSDL2JavaTask result = new WSWSDL2JavaTask();
		commandList.add(result);
		return result;
	}
	
	public WSCreateServiceTask createWsCreateService() {
		WSCreateServiceTask result = new WSCreateServiceTask();
		commandList.add(result);
		return result;
	}
	
	public WSCreateWSDLTask createWsCreateWSDL() {
		WSCreateWSDLTask result = new WSCreateWSDLTask();
		commandList.add(result);
		return result;
	}
	
	public ClientRunTask createClientRun() {
		ClientRunTask result = new ClientRunTask();
		commandList.add(result);
		return result;
	}

	/**
	 * Ant maps the failonerror attribute here, converting values such as true, yes or on to a
	 * boolean.
	 */
	public void setFailonerror(boolean fail) {
		this.failOnerror = fail;
	}
	
	/**
	 * Runs the children one at a time in list order. Defaults are filled in just before each child
	 * runs, so a child's own attribute, already applied by Ant at that point, takes precedence
	 * over the container's.
	 */
	public void execute()
		throws BuildException{
		// The try encloses the whole loop, so the first BuildException ends it. With failOnerror
		// false, the error is logged and the later children do not run.
		try {
		Iterator iter = commandList.iterator();
		while (iter.hasNext()) {
			Task element = (Task) iter.next();
            // Only AbstractObnefenTask elements are prepared and executed in this loop.
            if (element instanceof AbstractObnefenTask) {
                AbstractObnefenTask subtask = (AbstractObnefenTask) element;
                // A default is copied only when the container has a value and the child has none.
                // For local commands getHost stays null because their setHost stores nothing, so
                // this branch calls setHost each time and it does nothing.
                if (this.host != null && subtask.getHost() == null) {
                    subtask.setHost(host);
                }
                // Each setter appends to the child's option list, so inherited options come after
                // the child's own ones, in the order host, username, password, server, domain.
                // Example: a child with server="s1" inside a container with username="admin" ends
                // up with -server s1 -username admin.
                if (this.username != null && subtask.getUsername() == null) {
				    subtask.setUsername(username);
                }
                // An empty string is not null, so it is passed on and the child's setter throws
                // IllegalArgumentException. That is not a BuildException, so the catch below does
                // not handle it and failonerror has no effect on it.
                if (this.password != null && subtask.getPassword() == null) {
				    subtask.setPassword(password);
                }
                if (this.server != null && subtask.getServer() == null) {
				    subtask.setServer(server);
                }
                if (this.domain != null && subtask.getDomain() == null) {
				    subtask.setDomain(domain);
                }
                // The child builds its command line from its options and arguments, then runs the
                // launcher found under the directory named by obnefen.domain.dir. It throws
                // BuildException if that property is unset in both the project and the system
                // properties.
                subtask.execute();
            }
		}
		} catch (BuildException e) {
			// Rethrown unchanged, so the build stops with the child's own message.
			if (this.failOnerror) {
				throw e;
			} else {
				// Logged at error level. This element then returns normally, so the build
				// continues past it.
				log("Target failed: " + e.getMessage(), Project.MSG_ERR);
			}
		}
	}

}

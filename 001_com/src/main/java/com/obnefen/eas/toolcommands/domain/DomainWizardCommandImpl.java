/*
 * Starts graphical domain creation through DomainManagerCommands.createDomainFromGUI. The command
 * takes no options, so validate accepts every call.
 */
package com.obnefen.eas.toolcommands.domain;

import com.obnefen.eas.api.l.y;
import com.obnefen.eas.domainmanager.a.DomainManagerCommands;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

public class DomainWizardCommandImpl extends AbstractToolCommand
        implements y {
  public void execute()
          throws Exception {
    DomainManagerCommands.createDomainFromGUI();
  }

  public boolean validate() {
    return true;
  }

  public boolean requiresManagementEJB() {
    return false;
  }
}

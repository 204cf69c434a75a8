/*
 * Runs a local file conversion from an input file to an output file, with an optional map, without
 * any server call. Callers set the paths through the setters. validate checks only that the input
 * and output paths are non-empty. execute passes the paths on to a.
 */
package com.obnefen.eas.toolcommands.unfuscate;

import com.obnefen.b.a;
import com.obnefen.eas.api.l.Mb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

public class UnfuscateFileCommandImpl extends AbstractToolCommand implements Mb {

  protected String inputFile;
  protected String outputFile;
  protected String map;

  @Override
public boolean requiresManagementEJB() {
    return false;
  }

  @Override
public void execute() throws Exception {
    // the constructor does all the work
    new a(getInputFile(), getOutputFile(), null, getMap());
  }

  @Override
public boolean validate() {
    if(getInputFile() == null || getInputFile().length() == 0) {
      commandLog.error("Inputfile not specified");
      return false;
    }
    if(getOutputFile() == null || getOutputFile().length() == 0) {
      commandLog.error("Outputfile not specified");
      return false;
    }
    return true;
  }

  public String getInputFile() {
    return inputFile;
  }

  public String getMap() {
    return map;
  }

  public String getOutputFile() {
    return outputFile;
  }

  public void setInputFile(String inputFile) {
    this.inputFile = inputFile;
  }

  public void setMap(String map) {
    this.map = map;
  }

  public void setOutputFile(String outputFile) {
    this.outputFile = outputFile;
  }

}

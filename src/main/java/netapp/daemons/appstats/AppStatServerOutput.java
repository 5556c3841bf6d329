package netapp.daemons.appstats;

import java.io.IOException;

/**
 * Where the AppStatServer writes the lines of a history answer.
 */
public interface AppStatServerOutput {
  public void writeLine(String line) throws IOException;
}

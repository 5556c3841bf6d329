package netapp.mml;

import java.io.IOException;
import java.io.Writer;

import netapp.util.Credentials;
import netapp.util.NestedPairs;

/**
   All macro-processing is done by Macro objects. Macro objects may be stored
   in a MacroTable. The parser does a lookup in the MacroTable for each
   unbracketed token that it encounters while scanning input stream. If the
   macro is in the macroTable, then it is invoked; else the string is simply
   copied to the output Writer object.
 @see MacroTable
 **/
public abstract class Macro {
  private String m_name;
  protected boolean m_needsTerminator;

  public Macro(String name, boolean needsTerminator) {
    m_name = name;
    m_needsTerminator = needsTerminator;
  }
  public Macro(String name) {
    // A macro built from a name alone requires a terminator.
    this(name, true);
  }
  
  /**
   * Invokes the macro while taking a set of argument name/value pairs.
   **/
  public abstract void expand(Parser parser, NestedPairs args,
			      Writer out, Credentials credentials)
       throws IOException, MMLException;

  /**
   * Lowercases the name so the hash agrees with MacroTable, which stores every macro under its
   * lowercased name.
   */
  public int hashCode() {
    return m_name.toLowerCase().hashCode();
  }

  public String name() {
    return m_name;
  }

  public boolean needsTerminator() {
    return m_needsTerminator;
  }
}

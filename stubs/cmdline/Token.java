// Stand-in for the base token class of the outside "cmdline" command line library (no registry
// serves it); it keeps only what GenProj needs: named options, positional arguments, values.
package cmdline;

import java.util.ArrayList;
import java.util.List;

public abstract class Token
{
  /** Given on the command line as -name. */
  public static final int SWITCH = 2;
  /** Must be given at least once. */
  public static final int REQUIRED = 4;
  /** Takes every remaining value, not just one. */
  public static final int MULTIVALUED = 8;
  /** Positional argument, given without a name. */
  public static final int ARGUMENT = 32;

  protected final String name;
  protected final String description;
  protected final String valueName;
  protected final int flags;
  protected final List values = new ArrayList();

  protected Token(String name, String description, String valueName, int flags)
  {
    this.name = name;
    this.description = description;
    this.valueName = valueName;
    this.flags = flags;
  }

  public int numberOfValues()
  {
    return values.size();
  }

  boolean has(int flag)
  {
    return (flags & flag) != 0;
  }

  /** True when the token reads the argument after its -name as its value. */
  abstract boolean takesValue();

  /** Records one value read from the command line. */
  abstract void addValue(String value);

  String usage()
  {
    String use = has(ARGUMENT) ? "<" + name + ">" : "-" + name + (takesValue() ? " <" + name + ">" : "");
    if (has(MULTIVALUED)) {
      use += " ...";
    }
    return has(REQUIRED) || has(ARGUMENT) ? use : "[" + use + "]";
  }
}

// Stand-in for the outside "cmdline" library's boolean flag (no registry serves it): true once
// its -name is given, else the default.
package cmdline;

public class BooleanToken extends Token
{
  private final boolean defaultValue;

  public BooleanToken(String name, String description, String valueName, int flags, boolean defaultValue)
  {
    super(name, description, valueName, flags);
    this.defaultValue = defaultValue;
  }

  public boolean getValue()
  {
    return values.isEmpty() ? defaultValue : Boolean.valueOf((String) values.get(0)).booleanValue();
  }

  boolean takesValue()
  {
    return false;
  }

  void addValue(String value)
  {
    values.add(value);
  }
}

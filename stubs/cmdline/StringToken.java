// Stand-in for the outside "cmdline" library's string option/argument (no registry serves it):
// holds each value given, in order.
package cmdline;

public class StringToken extends Token
{
  private final String defaultValue;

  public StringToken(String name, String description, String valueName, int flags, String defaultValue)
  {
    super(name, description, valueName, flags);
    this.defaultValue = defaultValue;
  }

  /** The first value given, or the default when none was. */
  public String getValue()
  {
    return values.isEmpty() ? defaultValue : (String) values.get(0);
  }

  /** The value given in position i (0 = first). */
  public String getValue(int i)
  {
    return (String) values.get(i);
  }

  boolean takesValue()
  {
    return true;
  }

  void addValue(String value)
  {
    values.add(value);
  }
}

// Stand-in for the outside "cmdline" library's argument parser (no registry serves it): matches
// -name options and positional arguments to the tokens added, in the order added.
package cmdline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplicationSettings
{
  private final List tokens = new ArrayList();

  public void addToken(Token token)
  {
    tokens.add(token);
  }

  /**
   * Fills the tokens from args; on an unknown option, a missing value, an extra argument or a
   * missing required token it prints the usage to System.err and throws.
   */
  public void parseArgs(String[] args) throws Exception
  {
    List positional = new ArrayList();
    for (Iterator it = tokens.iterator(); it.hasNext();) {
      Token t = (Token) it.next();
      if (t.has(Token.ARGUMENT)) {
        positional.add(t);
      }
    }
    int next = 0;
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      if (arg.startsWith("-") && arg.length() > 1) {
        Token t = findSwitch(arg.substring(1));
        if (t == null) {
          fail("Unknown option " + arg);
        }
        if (t.takesValue()) {
          if (++i >= args.length) {
            fail("Option " + arg + " needs a value");
          }
          t.addValue(args[i]);
        }
        else {
          t.addValue("true");
        }
      }
      else {
        if (next >= positional.size()) {
          fail("Unexpected argument " + arg);
        }
        Token t = (Token) positional.get(next);
        t.addValue(arg);
        if (!t.has(Token.MULTIVALUED)) {
          next++;
        }
      }
    }
    for (Iterator it = tokens.iterator(); it.hasNext();) {
      Token t = (Token) it.next();
      if ((t.has(Token.REQUIRED) || t.has(Token.ARGUMENT)) && t.numberOfValues() == 0) {
        fail("Missing " + t.name + " (" + t.description + ")");
      }
    }
  }

  private Token findSwitch(String name)
  {
    for (Iterator it = tokens.iterator(); it.hasNext();) {
      Token t = (Token) it.next();
      if (!t.has(Token.ARGUMENT) && t.name.equals(name)) {
        return t;
      }
    }
    return null;
  }

  private void fail(String msg) throws Exception
  {
    StringBuffer use = new StringBuffer("Usage:");
    for (Iterator it = tokens.iterator(); it.hasNext();) {
      use.append(' ').append(((Token) it.next()).usage());
    }
    System.err.println(msg);
    System.err.println(use);
    throw new Exception(msg);
  }
}

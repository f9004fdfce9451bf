package sun.tools.javac;

import java.io.OutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Stand-in for the old JDK compiler entry point sun.tools.javac.Main (gone from the JDK), as
 * JMLReflect calls it: hands the command line on to the JDK's own compiler (javax.tools), whose
 * messages go to the given stream.
 */
public class Main
{
  private OutputStream out;
  private String program;

  public Main(OutputStream out, String program)
  {
    this.out = out;
    this.program = program;
  }

  /**
   * Compiles with the given javac arguments; true when the compiler reports success.
   */
  public boolean compile(String[] argv)
  {
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    if (compiler == null)
    {
      new java.io.PrintStream(out, true).println(program + ": no Java compiler in this runtime");
      return false;
    }
    return compiler.run(null, out, out, argv) == 0;
  }
}

/*
 * Runs a named class's static main(String[]) on its own thread inside the given thread group,
 * loading the class through a SimpleLoader built from the supplied path. The constructor splits
 * the argument array into a class name and the arguments that follow it. run then loads the class,
 * looks up main, invokes it, and reports any failure on standard error.
 */
package netapp.cmds;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import netapp.util.SimpleLoader;

class JThread extends Thread
{
  private String java_class;
  private String[] java_args;
  private String AppPath = null;

  /**
   * args[0] is the class name and also becomes the thread name; entries 1 to i-1 become main's
   * arguments, so args = {"Foo","a","b"} with i = 3 passes {"a","b"}; i must be at least 1.
   */
  public
  JThread(ThreadGroup tg, String args[], int i, String p)
  {
    super(tg, args[0]);
    this.java_class = args[0];
    this.java_args = new String[i - 1];
    this.AppPath = p;

    for (int q=1; q<i; q++)
      java_args[q-1] = args[q];
  }

  // Loads the class through a SimpleLoader and invokes its static main;
  // unknown classes are retried once under the netapp.cmds package.
  public void
  run()
  {
    try {
      Class arg_classes[] = new Class[1];
      Object arg_objects[] = new Object[1];
      ClassLoader cl = new SimpleLoader(this.AppPath, jsh.Debug);

      Class app = cl.loadClass(this.java_class);
      arg_classes[0] = String[].class;

      Method main = app.getMethod("main", arg_classes);

      arg_objects[0] = this.java_args;

      main.invoke(null, arg_objects);
    } catch(ClassNotFoundException cnfe) {
      // A missing class is retried once with the netapp.cmds. prefix; the prefixed name fails this
      // test, so the recursion stops.
      if (! this.java_class.startsWith("netapp.cmds."))
      {
        this.java_class = "netapp.cmds." + this.java_class;
        this.run();
      }
      else 
        System.err.println ("No such class: " + this.java_class);
    } catch(Exception e) {
      Throwable e_out = e;
      // Unwraps the exception thrown inside main so the report names it rather than the reflection
      // wrapper.
      if(e_out instanceof InvocationTargetException)
        e_out = ((InvocationTargetException)e_out).getTargetException();
      System.err.println (this.java_class + " Exception: " + e_out + ": " +
          e_out.getMessage());
      e_out.printStackTrace();
    }
  }
}

/*
 * Runs an interactive command shell on stdin, or, when given arguments, loads one class through
 * SimpleLoader on AppPath and calls its static main once. In shell mode main reads a line, splits
 * it on whitespace and matches the first word against built-in file, thread and VM commands. Any
 * other word goes to builtin, which tries ONTAP.system and, if that throws, runs the word as a
 * class on a JThread. cd and du rewrite cwd, which ls and du read, while -classpath or the
 * classpath command replace AppPath for later loads. Commands such as cp, mv, cat and kill that
 * lack an argument end in NoSuchElementException, reported as 'Arg expected'.
 */
package netapp.cmds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import netapp.io.waflFile;
import netapp.security.FilerSecurity;
import netapp.util.ONTAP;
import netapp.util.SimpleLoader;
import netapp.util.VirtualMachine;

/**
 * Java Shell:
 * A simple shell written in the Java programming language
 */

public class jsh {

      /**
       * Current directory as the shell sees it. cd stores a canonical path here and also hands it
       * to VirtualMachine and user.dir; du canonicalises it; ls and du read it.
       */
      private String cwd = "/";
      private String prompt;
      /**
       * Printed by the version command ahead of java.version.
       */
      private static final String vers = "1.1e ";
      /**
       * Static flag set by 'Debug on' and cleared by Debug followed by any other word; argument
       * mode passes it to SimpleLoader.
       */
      static boolean Debug = false;
      /**
       * Colon-separated class path given to SimpleLoader in argument mode and to each JThread;
       * replaced by -classpath or the classpath command.
       */
      private String              AppPath;

      public jsh()
      {
            Thread.currentThread().setName("jsh");

            // set the prompt to the main shell prompt
            prompt = new String("jsh> ");
            // AppPath is still null at this point, so if classPath fails it returns null.
            AppPath = classPath();             

            // Set security manager
            try {
                  // Any exception from installing FilerSecurity is swallowed and construction
                  // continues.
                  System.setSecurityManager(new FilerSecurity());
            } catch (Exception e) {}

      }
      /**
       * Rebuilds java.class.path without any entry containing 'classes.zip', following each kept
       * entry with ':'. For example, '/a:/lib/classes.zip:/b' becomes '/a:/b:'. On any exception,
       * such as the property being null, it returns the current AppPath.
       */
      private String classPath() {
            try {
                  String pathString = System.getProperty( "java.class.path");
                  StringBuffer buff = new StringBuffer(pathString.length());
                  StringTokenizer st = new StringTokenizer(pathString,":");
                  while ( st.hasMoreTokens() ) {
                        String token = st.nextToken();
                        if (token.indexOf("classes.zip") != -1)
                              continue;
                        buff.append(token);
                        buff.append(':');
                  }
                  return buff.toString();
            } catch (Exception e) {
                  return AppPath;
            }
      }
      public static void main(String args[])
      {
            jsh me = new jsh();

            // If arguments were passed to us,
            // invoke the java class in args[0].

            if ( args.length > 0 ) {
                  // Argument mode runs one class and returns without entering the shell loop.
                  String pkg = null, classArgs[];
                  // The form '-classpath path class args...' needs at least three elements. For
                  // example, '-classpath /p pkg.Main a b' sets AppPath to '/p', loads pkg.Main and
                  // passes {a, b}.
                  if ( args[0].equals("-classpath") ) {
                        // modify our classpath, and eliminate these two args
                        me.AppPath = args[1];
                        pkg = args[2];
                        classArgs = new String[args.length-3];
                        for ( int i=0; i<classArgs.length; i++ )
                              classArgs[i] = args[i+3];
                  } else {
                        // Otherwise args[0] is the class and the rest are its arguments, so
                        // 'pkg.Main a' passes {a}.
                        pkg = args[0];
                        classArgs = new String[args.length-1];
                        for ( int i=0; i<classArgs.length; i++ )
                              classArgs[i] = args[i+1];
                  }
                  try {
                        Class argc[] = new Class[1];
                        // The String[] is wrapped in a one-element Object[] so that invoke passes
                        // it as main's single parameter instead of spreading it as varargs.
                        Object argv[] = new Object[1];
                        argv[0] = classArgs;
                        // A new SimpleLoader built from AppPath and Debug loads the named class on
                        // each run.
                        ClassLoader loader = new SimpleLoader(me.AppPath, me.Debug);
                        Class classPtr = loader.loadClass(pkg);

                        argc[0] = String[].class;

                        // Looks up a public main(String[]); the null receiver relies on that
                        // method being static.
                        Method meth = classPtr.getMethod("main", argc);
                        meth.invoke(null, argv);
                  } catch (Exception e) {
                        // Failures in lookup or loading, and exceptions thrown by main itself, all
                        // end here with only the message printed.
                        System.err.println("jsh Exception: "+e.getMessage());
                  }
                  return;
            }
            // Get a handle for reading from stdin:
            FileInputStream filein;
            BufferedReader bufferedin;

            try 
            {
                  // Reads stdin directly through its file descriptor.
                  filein = new FileInputStream(FileDescriptor.in);
                  bufferedin = new BufferedReader(new InputStreamReader(filein));
            } catch (Exception e) 
            { 
                  System.out.println("jsh: Can't read input"); 
                  return; 
            }

            // behave like a while or for loop, forever
            // or until the EOF occurs on stdin.

            while (true)
            {
                  StringTokenizer line;
                  // print our prompt and read a line
                  try {
                        System.out.print (me.prompt);
                        String input = bufferedin.readLine();
                        // readLine returns null at end of input, which ends the loop and main.
                        if (input == null)
                              break;
                        line = new StringTokenizer (input);
                  } catch (IOException e) 
                  { 
                        System.out.println ("IOException"); 
                        break; 
                  };

                  // parse what we think is a command, or a command line
                  
                  try {
                        // Blank or whitespace-only lines just show the prompt again.
                        if ( !line.hasMoreTokens() ) 
                              continue;

                        // get the first token on the line:
                        String token = (String) line.nextToken();

                        // The first word must match exactly, case included; these fixed names are
                        // tried in order before anything reaches builtin.
                        if      (token.equals ("exit")) break;
                        else if (token.equals ("cd")) 
                        {
                              // cd with no argument goes to '/'.
                              try { me.cd(line.nextToken()); }
                              catch (NoSuchElementException e) { me.cd ("/"); }
                        }
                        else if (token.equals ("pwd")) me.pwd();
                        else if (token.equals ("ls")) me.ls (line.hasMoreTokens());
                        else if (token.equals ("rm")) me.rm (line);
                        else if (token.equals ("mv")) me.mv ((String) line.nextToken(),(String) line.nextToken());
                        else if (token.equals ("cp")) me.cp ((String) line.nextToken(),(String) line.nextToken());
                        else if (token.equals ("cat")) me.cat ((String) line.nextToken());
                        else if (token.equals ("ps")) me.ps (line.hasMoreTokens());
                        else if (token.equals ("du")) me.du(line);
                        else if (token.equals ("now")) me.now(line);
                        else if (token.equals ("gc")) me.gc();
                        else if (token.equals ("syspath")) me.syspath(line);
                        else if (token.equals ("kill")) me.kill ((String) line.nextToken(),(String) line.nextToken());
                        else if (token.equals ("classpath")) {
                              // With no argument this prints AppPath; otherwise the next word
                              // replaces it and any later words are ignored.
                              if ( line.countTokens() == 0 )
                                    System.out.println(me.AppPath);
                              else
                                    me.AppPath = (String) line.nextToken();
                        } else if (token.equals ("version")) System.out.println ("Java Shell "+vers+System.getProperty("java.version"));
                        else if (token.equals ("Debug")) {
                              // Only the exact word 'on' enables Debug; Debug with no word throws
                              // NoSuchElementException, reported as 'Arg expected'.
                              if ( ((String) line.nextToken()).equals("on") )
                                    Debug = true;
                              else
                                    Debug = false;
                        } else if (token.equals ("threads")) VirtualMachine.dumpThreads();
                        else if (token.equals ("monitors")) VirtualMachine.dumpMonitors();
                        else if (token.equals ("heap")) VirtualMachine.dumpHeap();
                        else if (token.equals ("verifyheap")) VirtualMachine.verifyHeap();
                        else if (token.equals ("syncdb")) 
                        {
                              try {
                                    // Any exception from syncdb, including failure to open the
                                    // output file, is reported as 'sync failed'.
                                    me.syncdb();
                              } catch (Exception e) {
                                    System.out.println ("sync failed");
                              }
                        }

                        // invoke the help function
                        else if (token.equals("help") || 
                                 token.equals("?")) me.help();

                        // invoking jsh again is refused.
                        else if (token.equals("netapp.cmds.jsh")) 
                        {
                              // Running jsh inside itself is refused before builtin could load it
                              // as a class.
                              System.out.println("Cannot recursively invoke jsh.");
                              continue;
                        }

                        // "java" is refused; classes are invoked by name.

                        else if (token.equals("java")) 
                        {
                              System.out.println("Use classname to invoke class, "+
                                                 "do not try to recurse into java.");
                              continue;
                        }

                        // invoke a builtin command, one that is not completely
                        // java in nature.

                        else 
                        {
                              // Try builtin command and report it as unknown if it fails

                              String s = token;

                              // Any exception out of builtin is reported as an unknown command,
                              // whichever step raised it.
                              try { me.builtin(s, line); }
                              catch ( Exception e ) 
                              { 
                                    System.out.println ("No such cmd: " + s); 
                              }
                        }
                  } catch (NoSuchElementException e) { System.out.println ("Arg expected"); }
            }
      }

      /**
       * Execute a builtin command with a list of arguments
       * as its input, if no such command name exists,
       * then try to invoke it as a class.
       **/

      void builtin(String token, StringTokenizer line) throws Exception
      {
            // argv holds the command word plus every remaining word; 'foo a &' gives {foo, a, &}
            // with argc 3.
            int argc = line.countTokens() + 1;
            String argv[] = new String[argc];
            boolean foreground = true;

            // tokenize the arguments into tokens
            argv[0] = token;

            for (int i=1; i<argc; i++) {
                  try {
                        argv[i] = (String) line.nextToken();
                  } catch (NoSuchElementException e) { break; }
            }

            // invoke; if the last argument is a "&" symbol,
            // run the class in the background.

            try {
                  // ONTAP.system receives the full argv, including any '&'; the word is run as a
                  // Java class only if that call throws.
                  ONTAP.system(argv);
            } catch (Exception e)
            {
                  // A trailing '&' selects background mode by lowering argc, so 'foo a &' runs
                  // with argc 2 while argv still holds the '&' entry.
                  if (argv[argc-1].equals ("&")) 
                  {
                        foreground = false; argc--;
                  }
                  execute(argv, argc, foreground);
            }
      }

      /**
       * Invoke the command "main" within the specified
       * command name.
       **/

      private void execute(String[] argv, int argc, boolean foreground) throws Exception
      {

            // Each command gets its own ThreadGroup, so threads it starts join that group by
            // default and can be waited on below.
            ThreadGroup tg = new ThreadGroup("jsh");

            // construct a jsh thread to invoke the command.

            JThread jt = new JThread(tg, argv, argc, AppPath);
            // Naming the thread after the command lets ps show it and kill find it by that name.
            jt.setName(argv[0]);

            // service request & wait if it is a foreground job
            jt.start();
            // Background jobs return at once and leave the thread running.
            if ( !foreground )
                  return;

            // wait for it to die

            jt.join();

            // now wait for any other threads in its group
            // if any other thread prematurely terminates
            // we won't see it, so this is only a "cleanup"
            // check.

            int count = tg.activeCount();
            // activeCount is only an estimate, and enumerate fills at most count slots, so threads
            // started after this point are missed and unused slots stay null. Daemon threads are
            // not waited for.
            Thread tarray[] = new Thread[count];
            tg.enumerate(tarray);
            for ( int i=0; i<count; i++ )
                  if ( tarray[i] != null )
                        if ( !tarray[i].isDaemon() )
                              tarray[i].join();

      }

      //// BUILTIN FUNCTIONS FOLLOW ...

      private void pwd ()
      {
            System.out.println (cwd);
      }

      private void cd (String path)
      {
            // Absolute paths are used as given; others resolve against cwd, so cwd '/etc' with
            // 'java' gives '/etc/java'.
            File f = path.startsWith("/") ? new File(path) : new File(cwd, path);

            // change directory

            if (!f.isDirectory()) System.out.println 
                  (path + " : No such directory");
            else
            {
                  try 
                  {
                        // Canonicalising folds '.' and '..', so '/etc/..' is stored as '/'. The
                        // same path is then handed to VirtualMachine and written to the user.dir
                        // system property.
                        cwd = f.getCanonicalPath();
                        VirtualMachine.setCwd(cwd);
                        Properties props = System.getProperties();
                        props.put("user.dir",cwd);
                        System.setProperties(props);
                  } catch (IOException e) 
                  { 
                        System.out.println("Bad path: " + path);
                        e.printStackTrace();
                  }
            }
      }

      /**
       * Lists cwd, by name only or with detail. Detail adds permissions, link count, owner, size
       * and modification date; it is on when any word follows ls, not only -l.
       */
      private void ls (boolean detail)
      {
            String files[] = (new File(cwd)).list ();
            // list files

            if (files == null)
            {
                  // File.list returns null when cwd cannot be listed as a directory.
                  System.out.println ("Can't determine cwd: "+cwd);
                  return;
            }

            DateFormat df =
                  new SimpleDateFormat("MMM dd yyyy HH:mm:ss");

            // print the list of files

            for (int i = 0; i < files.length; i++)
            {
                  if (!detail)
                  {
                        System.out.println(files[i]);
                        continue;
                  }
                  // print number of links, owner and sizes
                  waflFile f = new waflFile(files[i]);
                  String date = df.format(new Date (f.lastModified()));
                  // Columns are right-aligned to widths 4, 5 and 10. An exception from the
                  // permission, link or owner lookups drops this file's line silently.
                  try {
                        System.out.println 
                              (unix_perm(f) + " " + 
                               format_number(f.links(),4,false) + " " +
                               format_number(f.owner(),5,false) + " " +
                               format_number(f.length(),10,false) + " " +
                               date + " " + 
                               files[i]);
                  } catch (Exception e) {}
            }
      }
      /**
       * Pads on the left to size characters, with spaces or, when left_justify is true, with
       * zeros; longer numbers are not cut. For example, 42 with size 5 gives '   42' or '00042'.
       */
      private String format_number(long number, int size, boolean left_justify) {
            StringBuffer str = new StringBuffer(new Long(number).toString());
            while (str.length() < size) {
                  if (left_justify) {
                        str.insert(0, "0");
                  } else {
                        str.insert(0," ");
                  }
            }
            return str.toString();
      }
      /**
       * Builds a ten-character mode string: 'd' or '-', then owner, group and other rwx triples
       * from bit 0x100 down to 0x01. A directory with perm 0x1ED gives 'drwxr-xr-x'.
       */
      private String unix_perm(waflFile f) throws Exception
      {
            // return a unix permission string for the
            // specified file.
            
            StringBuffer str = new StringBuffer();

            if (f.isDirectory())
                  str.append('d');
            else str.append('-');
            int perm = f.perm();

            if ((perm & 0x100)!=0) str.append('r');
            else str.append('-');
            if ((perm & 0x80)!=0) str.append('w');
            else str.append('-');
            if ((perm & 0x40)!=0) str.append('x');
            else str.append('-');
            if ((perm & 0x20)!=0) str.append('r');
            else str.append('-');
            if ((perm & 0x10)!=0) str.append('w');
            else str.append('-');
            if ((perm & 0x08)!=0) str.append('x');
            else str.append('-');
            if ((perm & 0x04)!=0) str.append('r');
            else str.append('-');
            if ((perm & 0x02)!=0) str.append('w');
            else str.append('-');
            if ((perm & 0x01)!=0) str.append('x');
            else str.append('-');
            return (str.toString());
      }

      /**
       * The path goes to FileReader as typed, without being joined to cwd.
       */
      private void cat (String path)
      {
            // cat a file to stdout

            try 
            {
                  BufferedReader br = 
                        new BufferedReader(new FileReader(path));

                  String s;
                  while (((s = br.readLine()) != null))
                        System.out.println (s);

            } catch (FileNotFoundException e) 
            { 
                  System.out.println (path + " : Not found"); 
            } catch (IOException e) 
            { 
                  System.out.println (path + " : IO Exception");
            }
      }

      /**
       * Deletes each remaining word in turn, reporting missing files and failed deletes and
       * carrying on. An exception stops the loop and names the file in hand; with no words nothing
       * happens.
       */
      private void rm (StringTokenizer line)
      {
            // remove a file
            File f = null;

            try 
            {
                  while ( line.hasMoreTokens() )
                  {
                        String filename = line.nextToken();
                        f = new File(filename);

                        if (!f.exists()) 
                              System.out.println(f.getPath() + ": No such file or directory");
                        else if (!f.delete()) System.out.println ("Can't remove " + f.getPath());
                  }
            } catch (Exception e)
            { 
                  System.out.println ("Can't delete " + f.getPath()); 
            }
      }

      /**
       * Copies fn1 to fn2 in 4096-byte chunks. The source is opened first, so a missing source
       * leaves fn2 untouched, while an existing fn2 is overwritten. Each close is guarded
       * separately so one failure does not skip the other.
       */
      private void cp (String fn1,String fn2)
      {
            // copy a file
            FileInputStream fi = null;
            FileOutputStream fo = null;
            try {
                  int c=-1;
                  byte buf[] = new byte [4096];
                  File f = new File(fn2);
                  fi = new FileInputStream(fn1);
                  fo = new FileOutputStream (f);
                  while ( ((c=fi.read(buf)) != -1) )
                  {
                        fo.write(buf,0,c);
                  }
            } catch  (Exception e)
            { System.out.println ("Can't cp ");}
            finally {
                  try { if (fi != null) fi.close(); } catch (IOException e) {}
                  try { if (fo != null) fo.close(); } catch (IOException e) {}
            }
      }

      private void mv (String fn1,String fn2)
      {
            // rename a file
            try {
                  // renameTo reports failure by returning false, printed as 'mv failed'; an
                  // exception is reported separately with the source name.
                  if (!(new File(fn1)).renameTo(new File(fn2)))
                        System.out.println ("mv failed");
            } catch (Exception e) { System.out.println ("Can't rename file: "+fn1); }

      }

      // list the threads
      private void ps (boolean longdetail)
      {
            // Climbs to the root group so the listing covers every thread; detail is on when any
            // word follows ps.
            ThreadGroup tp = Thread.currentThread().getThreadGroup();

            while (tp.getParent() != null)
                  tp = tp.getParent();

            System.out.println ("Pri\tGroup\tName");

            // list this thread group

            listGroup (tp, longdetail);
      }

      /**
       * Ignores its arguments and prints the current time with weekday and full zone name.
       */
      private void now (StringTokenizer line)
      {
            // print the current date and time

            DateFormat df = new SimpleDateFormat("EEEE MMM dd yyyy HH:mm:ss zzzz");
            Date then =  new Date(System.currentTimeMillis());
            System.out.println(df.format(then));
      }
      private void du (StringTokenizer line)
      {

            String fileName = null;
            boolean summarize = false;
            boolean all = false;
            // Sizes are shown in 512-byte units unless -k switches them to 1024.
            int display_block_size = 512;

            int block_size;
            try {
                  waflFile fs = new waflFile(cwd);
                  // The filesystem block size is taken from cwd, which is also rewritten here in
                  // canonical form.
                  block_size = fs.blocksize();
                  cwd = fs.getCanonicalPath();
            } catch (IOException e) {
                  System.out.println("du failed to get blocksize of '.': "+e.getMessage());
                  return;
            }

            if ( line.hasMoreTokens() ) {
                  fileName = line.nextToken();

                  // a leading "-" marks the first parameter
                  // as a set of options.

                  if ( fileName.startsWith("-") ) {
                        // Only the first word may carry options, in any order: '-sk' sets
                        // summarize and 1024-byte units, 'a' sets all, and other letters are
                        // ignored. The option word is never treated as a file.
                        if ( fileName.indexOf('s') >= 0 )
                              summarize = true;
                        if ( fileName.indexOf('k') >= 0 )
                              display_block_size = 1024;
                        if ( fileName.indexOf('a') >= 0 )
                              all = true;
                        fileName = null;
                  }
            }

            // disable "all" when summarize is true:
            if ( summarize ) all = false;

            // With no file words left, '.' is used, so 'du -k' reports the current directory.
            if ( fileName == null ) {
                  if ( line.hasMoreTokens() )
                        fileName = line.nextToken();
                  else
                        fileName = ".";
            }
            // One DiskUsage instance serves every named file, processed in order; the do-while
            // runs at least once because fileName is non-null here.
            DiskUsage du = new DiskUsage(summarize, all, block_size, display_block_size);

            do {
                  du.du(fileName);
                  if ( line.hasMoreTokens() )
                        fileName = line.nextToken();
                  else
                        fileName = null;
            }  while ( fileName != null);
      }
      private void gc () {
            Runtime runtime = Runtime.getRuntime();
            runtime.gc();
            long total = runtime.totalMemory();
            long used = total-runtime.freeMemory();
            // The percentage is truncated by integer division, so 3 used of 8 total prints 37.
            long used_pct = ((used * 100) / total);
            System.out.println ("Java Heap " + total + " Used " + used + " (" + used_pct + "%)");
      }

      /**
       * Signal '-9' stops the thread and any other word interrupts it. A name ending in '*'
       * matches by prefix and signals every match, so 'worker*' hits both 'worker1' and 'worker2'.
       * An exact name stops after its first match.
       */
      private void kill (String signal,String name)
      {
            ThreadGroup tp = Thread.currentThread().getThreadGroup();
            while (tp.getParent() != null)
                  tp = tp.getParent();

            // Enumerating from the root group sees threads in every group; activeCount is an
            // estimate, so some slots may stay null.
            int count = tp.activeCount();
            Thread tarray[] = new Thread[count];
            tp.enumerate(tarray);
            boolean killed = false;
            boolean name_match = false;
            if ( name.endsWith("*") ) {
                  name_match = true;
                  name = name.substring(0,name.length()-1);
            }

            for (int i = 0; i < count; i++)
            {
                  if (tarray[i] == null)
                        continue;

                  String t_name = tarray[i].getName();
                  if ( name_match ) {
                        if ( t_name.startsWith(name) ) {
                              // A match in the group named 'system' prints a refusal and ends the
                              // whole scan, so later matches are left alone.
                              if (tarray[i].getThreadGroup().getName().equals("system"))
                              {
                                    System.err.println("Nice try: "+name);
                                    break;
                              }

                              if (signal.equals("-9")) 
                                    tarray[i].stop();
                              else tarray[i].interrupt();
                              killed = true;
                        }
                  } else {
                        if (name.equals(t_name))
                        {
                              // don't allow "user" threads
                              // to kill system threads.

                              if (tarray[i].getThreadGroup().getName().equals("system"))
                              {
                                    System.err.println("Nice try: "+name);
                                    break;
                              }

                              if (signal.equals("-9")) tarray[i].stop();
                              else tarray[i].interrupt();
                              killed = true;
                              break;
                        }
                  }
            }
            // For a prefix match, the name printed here already has the '*' removed.
            if (!killed) System.err.println ("Thread not found "+name);
      }

      // set the runtime environment vars
      private void syspath(StringTokenizer st)
      {
            try 
            {
                  // With an argument, VirtualMachine.classpath receives the new path, and the
                  // string it returns is printed and stored as java.class.path. With none, the
                  // result of classpath(null) is printed and nothing is stored.
                  if ( st.hasMoreTokens() ) {
                        String old_classpath = VirtualMachine.classpath(st.nextToken());
                        System.out.println(old_classpath);
                        Properties p = System.getProperties();
                        p.put("java.class.path",old_classpath);
                        System.setProperties(p);
                  } else
                        System.out.println(VirtualMachine.classpath(null));
            } catch (Exception e)  { System.out.println ("Bad CLASSPATH"); e.printStackTrace(); }
      }

      /**
       * enumerate(Thread[]) also collects threads from all subgroups, so one pass over the root
       * group lists every thread without recursing here.
       */
      private void listGroup (ThreadGroup tp, boolean longdetail)
      {
            // recurse and list threads

            int count = tp.activeCount();
            Thread tarray[] = new Thread[count];
            tp.enumerate(tarray);

            for (int i = 0; i < count; i++)
            {
                  // don't print null or zombie (if detail mode is off) threads!
                  String zombie = " ";
                  if ( tarray[i] != null ) {
                        // Threads that are not alive are hidden unless longdetail is set, in which
                        // case they are shown marked '(zombie)'.
                        if ( !tarray[i].isAlive() ) {
                              if (!longdetail) 
                                    continue;
                              else 
                                    zombie = "(zombie)";
                        }
                        ThreadGroup tg = tarray[i].getThreadGroup();
                        String group_name = "???";
                        // A thread that has terminated can have no group, and is shown as '???'.
                        if ( tg != null ) 
                              group_name = tg.getName();
                        System.out.println (tarray[i].getPriority() + "\t" +
                                            group_name + "\t" +
                                            tarray[i].getName() + "\t" +
                                            zombie);
                  }
            }
      }

      /**
       * Flushes the compiler database first, then copies the contents of its file descriptor over
       * /etc/java/jitcache.db in 4096-byte chunks; exceptions go to the caller.
       */
      private static void syncdb() throws Exception
      {
            VirtualMachine.syncCompiler();

            FileDescriptor dbfd = VirtualMachine.getCompilerDB();
            FileInputStream input = new FileInputStream (dbfd);
            FileOutputStream dbout;
            dbout = new FileOutputStream ("/etc/java/jitcache.db");

            int bytes_read = 0;
            byte[] buffer = new byte[4096];

            while ( (bytes_read = input.read(buffer)) != -1) 
            {
                  dbout.write(buffer, 0, bytes_read);
            }
      }
      /**
       * This listing is kept apart from the dispatch in main, so adding a command means updating
       * both; now, exit and verifyheap are accepted but not listed.
       */
      private void help()
      {
            // print some help for the novice
            System.out.println("Java Shell commands:");
            System.out.println("\tcd [directory]");
            System.out.println("\tpwd");
            System.out.println("\tls [-l]");
            System.out.println("\tcat file");
            System.out.println("\trm file [file2 ...]");
            System.out.println("\tcp src dest");
            System.out.println("\tmv src dest");
            System.out.println("\tps [-l]");
            System.out.println("\tkill <-1|-9> threadName ");
            System.out.println("\tgc");
            System.out.println("\tclasspath [pathname]");
            System.out.println("\tsyspath [pathname]");
            System.out.println("\tDebug on|off");
            System.out.println("\tthreads");
            System.out.println("\tmonitors");
            System.out.println("\theap");
            System.out.println("\tversion");
            System.out.println("\tsyncdb");
            System.out.println("\tdu [-sk] [files or directories]");
            System.out.println("\tjava_class [&]");
            System.out.println("\tONTAP_cmd");
      }
}

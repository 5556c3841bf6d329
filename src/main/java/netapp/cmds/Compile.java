package netapp.cmds;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jivetech.tools.MethodDumper;

/**
 *  Some commands for controling the JIT compiler.
 */
public class Compile {
    public static void main(String [] args) {
        if (args[0].equals("-on"))
            Compiler.enable();
        else if (args[0].equals("-off"))
            Compiler.disable();
        else if (args[0].equals("-S")) {
            try {
                args[0] = System.getProperty("os.arch");
                if (args[0].equals("i386"))
                    args[0] = "intel86";
                MethodDumper.main(args);
            }
            catch (Exception e) {
                System.err.println("Can't disassemble " + args[1] +" " +args[2] +": " + e);
                e.printStackTrace();
            }
        } else if (args[0].endsWith(".zip")) {
            doZip(args[0]);
        } else
            compile(args[0]);
    }
    
    private static void doZip(String zip) {
        try {
            ZipFile zf = new ZipFile(zip);
            Enumeration en = zf.entries();
            while(en.hasMoreElements()) {
                ZipEntry e = (ZipEntry) en.nextElement();
                String name = e.getName();
                int x = name.indexOf(".class");
                if (x<0) continue;
                name = name.substring(0,x).replace('/','.');
                compile(name);
            }
        } catch(Exception e) {
            System.err.println("Shoot " + e);
        }
    }

    private static void compile(String s) {
        System.err.println("Compiling " + s);
	try {
	    if (!Compiler.compileClass(Class.forName(s)))
		System.err.println("Could not compile " + s);
	}
	catch (Exception ex) {
	    System.err.println("Could not file class " + s);
	}
    }
}

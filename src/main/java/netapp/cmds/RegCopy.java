/*
 * Copies every registry key under a source prefix to a destination prefix, or prints the
 * assignments when -d is given. Options come first, then the source and destination keys. Either
 * key may carry an @host suffix, which picks one of three copy paths: local to local, local to
 * remote, or remote to local. Each path walks the source, replaces the source prefix with the
 * destination prefix, and commits the side that was written.
 */
package netapp.cmds;

import java.io.IOException;

import netapp.util.Pairs;
import netapp.util.Registry;
import netapp.util.RegistryItem;
import netapp.util.RemoteRegistry;

public class RegCopy
{
  /**
   * Shared by all three copy methods; main resets it first because a static value would otherwise
   * persist across calls in the same JVM.
   */
  static boolean displayOnly = false;

  public static void
  main(String[] args)
  {
    Pairs opts = new Pairs();
    displayOnly = false;
    int i;

    // Option scanning stops at the first argument without a leading dash; -d is the only option
    // acted on, and other dash arguments are skipped.
    for (i = 0; i < args.length; i++) {
      String key = args[i];
      if (!key.startsWith("-")) {
        break;
      };

      if (key.equals("-d")) {
        displayOnly = true;
      }

    };

    // At least two arguments must remain after the options; any beyond the first two are ignored.
    if (args.length - i < 2) {
      usage();
      return;
    };

    String srcKey = args[i++];
    String destKey = args[i++];

    String srcHost = null;
    String destHost = null;

    int ix;
    // "a.b@hostx" splits into key "a.b" and host "hostx"; the > 0 test leaves a key that starts
    // with @ unsplit.
    if ((ix = srcKey.indexOf("@")) > 0) {
      srcHost = srcKey.substring(ix + 1);
      srcKey = srcKey.substring(0, ix);
    }

    if ((ix = destKey.indexOf("@")) > 0) {
      destHost = destKey.substring(ix + 1);
      destKey = destKey.substring(0, ix);
    }

    // Copying straight from one remote host to another is refused.
    if ((srcHost != null) && (destHost != null)) {
      System.out.println("Can't copy between remote hosts");
      return;
    }

    try {
      if (destHost != null) {
        local2RemoteCopy(srcKey, destKey, destHost);
      } else if (srcHost != null) {
        remote2LocalCopy(srcKey, srcHost, destKey);
      } else {
        localCopy(srcKey, destKey);
      };

    } catch (IOException e) {
      System.out.println("Registry error: " + e.getMessage());
    };
  }

  private static
  void localCopy(String src, String dst)
      throws IOException
  {
    // A plain string-prefix test, so "opt.a" and "opt.a.bak" are refused, and so are "opt.a" and
    // "opt.ab".
    if (dst.startsWith(src) || src.startsWith(dst)) {
      throw new IOException("localCopy: cannot copy from/to the same prefix");
    };
    String handle;
    RegistryItem next;
    handle = Registry.walkinit(src);
    while ((next = Registry.walknextitem(handle)) != null) {
      // get path after the source
      String live = next.key.substring(src.length());
      if (displayOnly)
        System.out.println(dst + live + "=" + next.value);
      else
        Registry.set(dst + live, next.value);
    };

    // Writes are committed once, after the whole walk.
    Registry.commit();
  }

  private static
  void local2RemoteCopy(String src, String dst, String destHost)
      throws IOException
  {
    RemoteRegistry rr = new RemoteRegistry(destHost);
    String handle;
    RegistryItem next;
    handle = Registry.walkinit(src);
    while ((next = Registry.walknextitem(handle)) != null) {
      String live = next.key.substring(src.length());
      if (displayOnly)
        System.out.println(dst + live + "=" + next.value);
      else
        rr.set(dst + live, next.value);
    }

    rr.commit();
  }

  private static
  void remote2LocalCopy(String src, String srcHost, String dst)
      throws IOException
  {
    RemoteRegistry rr = new RemoteRegistry(srcHost);
    RegistryItem next;
    // The remote walk keeps its position inside rr, so no handle is passed.
    rr.walkinit(src);
    while ((next = rr.walknextitem()) != null) {
      String live = next.key.substring(src.length());
      if (displayOnly)
        System.out.println(dst + live + "=" + next.value);
      else
        Registry.set(dst + live, next.value);
    }

    Registry.commit();
  }

  private static
  void usage()
  {
    System.out.println("Usage: RegCopy {from} {to}");
  }
}

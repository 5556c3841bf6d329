/*
 * Holds two long counters, a total and a count, both starting at zero.
 */
package netapp.cmds;

class Total {
      long total_kb;
      long count;
      public Total() {
            total_kb = 0;
            count = 0;
      }
}

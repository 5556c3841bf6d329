package netapp.daemons.ndmpd;

/**
 * The modes of a mover and the kinds of its data connection.
 */
interface NdmpMover {
   int NDMP_MOVER_MODE_READ = 0;
   int NDMP_MOVER_MODE_WRITE = 1;

   int NDMP_CONNECT_MODE_LOCAL = 0;
   int NDMP_CONNECT_MODE_TCP = 1;
   int NDMP_CONNECT_MODE_FC = 2;
   int NDMP_CONNECT_MODE_IPC = 3;
}

package netapp.daemons.ndmpd;

/**
 * The states of a mover and the reasons it pauses and halts.
 */
interface NdmpMoverPausable {
   int NDMP_TO_MOVER_STATE_IDLE = 0;
   int NDMP_TO_MOVER_STATE_LISTEN = 1;
   int NDMP_TO_MOVER_STATE_ACTIVE = 2;
   int NDMP_TO_MOVER_STATE_PAUSED = 3;
   int NDMP_TO_MOVER_STATE_HALTED = 4;

   int NDMP_MOVER_PAUSE_NA = 0;
   int NDMP_MOVER_PAUSE_EOM = 1;
   int NDMP_MOVER_PAUSE_EOF = 2;
   int NDMP_MOVER_PAUSE_SEEK = 3;
   int NDMP_MOVER_PAUSE_MEDIA_ERROR = 4;
   int NDMP_MOVER_PAUSE_EOW = 5;

   int NDMP_MOVER_HALT_NA = 0;
   int NDMP_MOVER_HALT_CONNECT_CLOSED = 1;
   int NDMP_MOVER_HALT_ABORTED = 2;
   int NDMP_MOVER_HALT_INTERNAL_ERROR = 3;
   int NDMP_MOVER_HALT_CONNECT_ERROR = 4;
}

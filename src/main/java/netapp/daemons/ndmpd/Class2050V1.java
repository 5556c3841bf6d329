package netapp.daemons.ndmpd;

/**
 * Version 1 of the NetApp NDMP extension class 0x2050, under the name
 * ExtClassFactory loads it by: NdmpdV1Session.
 */
public class Class2050V1 extends NdmpdV1Session {
    public Class2050V1(NdmpdData ndatanew, NdmpdMover nmovernew, NdmpdInput ninputnew, NdmpdOutput noutputnew, int session_id_new) throws Exception {
        super(ndatanew, nmovernew, ninputnew, noutputnew, session_id_new);
    }
}

/*
 * Holds one snapshot of a tape drive's state: its name, file and block position, residual count,
 * protection and unload/rewind flags, media error, online and end-of-media flags. The first
 * constructor records a normal status with errno 0 and no message. The second records only a
 * failure, so every other field keeps its Java default (null, 0 or false).
 */
package netapp.device;

class TapeStatus
{
  protected String	tape_name;   //name of tape
  protected int		fileno;
  protected int		blockno;
  protected int		resid;

  protected boolean	write_protected;
  protected boolean	auto_unload;
  protected boolean	rewind;

  //media errors:
  protected int media_error;
  
  protected boolean online;
  protected boolean eom;

  protected int	errno;
  protected String errMsg;
 
  protected TapeStatus(String tape_name,int fileno,int  blockno,int
    resid, boolean write_protected, boolean auto_unload, boolean rewind,
    int media_error, boolean online, boolean eom) {
    this.tape_name=tape_name;
    this.fileno=fileno;	
    this.blockno=blockno;	
    this.resid=resid;
    this.write_protected=write_protected;
    this.auto_unload=auto_unload;
    this.rewind=rewind;
    this.media_error=media_error;
    this.online=online;
    this.eom=eom;

    this.errno=0;
    this.errMsg=null;
  }

  /**
   * Only errno and errMsg are set, so readers should check errno before trusting the status
   * fields.
   */
  protected TapeStatus(int errno,String errMsg) {
    this.errno=errno;
    this.errMsg=errMsg;
  }
  
}// Class TapeStatus

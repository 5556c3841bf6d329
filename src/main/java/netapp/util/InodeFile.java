/*
 * Reads an inode file one fixed-size record at a time and decodes fields of the current record on
 * demand. The constructor opens a buffered stream. Each readNext call loads the next record into
 * one shared buffer, first skipping a 64-byte header before every run of 21 records. The current*
 * accessors then decode numbers from that buffer at fixed offsets, using the byte order chosen at
 * construction. Accessors are meaningful only after a successful readNext, and each call replaces
 * the previous record.
 */
package netapp.util;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

// This class is used to read the inode file under the /vol/volX/.snapshot/snapshotX directory.
public class InodeFile
{    
    public static final int FIRST_NONMETA_FILEID=96;
    
    // buffer size of the stream the inode file is read through
	public static int BUFSIZE = 8192*10;
    
    /**
     * Sizes in bytes: a 64-byte header precedes each group of 21 records of 192 bytes, so one
     * group spans 64 + 21*192 = 4096 bytes.
     */
    static final int _header_size=64;
    static final int _struct_size=192;
    static final int _structs_per_header=21;
    
    /**
     * Byte offsets of fields within the 192-byte record; each time field spans 8 bytes, seconds
     * then nanoseconds.
     */
    static final int _off_version=0;
    static final int _off_type=1;
    static final int _off_subtype=2;
    static final int _off_level=3;
    static final int _off_perm=4;
    static final int _off_blk_init_func=6;
    static final int _off_tid=8;
    static final int _off_flags=12;
    static final int _off_nlink=16;
    static final int _off_generation=20;
    static final int _off_uid=24;
    static final int _off_gid=28;
    static final int _off_atime=32;
    static final int _off_mtime=40;
    static final int _off_ctime=48;
    static final int _off_crtime=56;
    static final int _off_size=64;
    static final int _off_blk_cnt=72;    
    static final int _off_xinode=76;
    static final int _off_sinode=80;
    static final int _off_rdev=84;
    static final int _off_data=84;
    static final int _off_spares=148;
    
    InputStream _fin;
    /**
     * Holds the current record and is reused by every readNext call, so accessor results always
     * refer to the last record read.
     */
    byte[] _buff;
    BufferedInputStream _bin;
    boolean _bigendian;
    
    /**
     * Records read since the last header; 0 means a header must be consumed before the next
     * record.
     */
    long headercount=0;


    public InodeFile(String volume,String snapshot) throws FileNotFoundException {
        
        this("/vol/"+volume+"/.snapshot/"+snapshot+"/inofile",ONTAP.isNativeBigEndian());
        
    }

    public InodeFile(String path,boolean nativebigendian) throws FileNotFoundException {
               
        _fin = new FileInputStream(path);
        _buff=new byte[_struct_size];
        _bin=new BufferedInputStream(_fin,BUFSIZE);
        _bigendian=nativebigendian;

    }


    // A header precedes every group of _structs_per_header inode structs
    public void readNext() throws EOFException,IOException
    {
        // The header is read into the same buffer and then overwritten by the record read below,
        // so its contents are discarded.
        if (headercount==0)
            if (_bin.read(_buff,0,_header_size)<=0)
                throw(new EOFException());
        if (_bin.read(_buff,0,_struct_size)<=0)
            throw(new EOFException());
        headercount++;
        // After the 21st record the counter returns to 0, so the following call reads a new header
        // first.
        if (headercount>=_structs_per_header)
            headercount=0;
    }

    public boolean currentIsUsed(){ return uchar(_off_type)!=0;}
    public int currentTid(){ return (int)uint4(_off_tid);}
    public int currentType(){ return uchar(_off_type);}
    public int currentPerm(){ return uint2(_off_perm);}
    public long currentFlags(){ return uint4(_off_flags);}
    public long currentNlink(){ return uint4(_off_nlink);}
    public long currentUid(){ return uint4(_off_uid);}
    public long currentGid(){ return uint4(_off_gid);}
    /**
     * Size is a 64-bit value stored as two 32-bit words at offsets 64 and 68.
     */
    public long currentSize(){ return uint8(_off_size,_off_size+4);}
    public long currentBlkcnt(){ return uint4(_off_blk_cnt);}
    public long currentGen(){ return uint4(_off_generation);}
    
    public long currentAtime_milliseconds(){ return wafltime_milliseconds(_off_atime);}
    public long currentMtime_milliseconds(){ return wafltime_milliseconds(_off_mtime);}
    public long currentCtime_milliseconds(){ return wafltime_milliseconds(_off_ctime);}
    public long currentCrtime_milliseconds(){ return wafltime_milliseconds(_off_crtime);}
    
    public long currentAtime_seconds(){ return wafltime_seconds(_off_atime);}
    public long currentMtime_seconds(){ return wafltime_seconds(_off_mtime);}
    public long currentCtime_seconds(){ return wafltime_seconds(_off_ctime);}
    public long currentCrtime_seconds(){ return wafltime_seconds(_off_crtime);}
    
    public long currentXinode(){ return uint4(_off_xinode);}

    private int  uchar( int offset ) {return _buff[offset];}

    private long wafltime_seconds(int offset)
    { 
        long seconds=uint4(offset);
        return seconds;
    }

    private long wafltime_milliseconds(int offset)
    {
        long seconds=uint4(offset);
        long nsec=uint4(offset+4);
        // Adds whole milliseconds taken from the nanosecond word; e.g. 10 s and 500000000 ns give
        // 10500.
        return (seconds*1000)+(nsec/1000000);
    }

    private long uint8( int offset,int offset1 )  
    {
        long mostsig = uint4(offset);
        long leastsig = uint4(offset1);
        long result;
        // Big-endian treats the first word as the high half, otherwise the word at offset1 is
        // high; e.g. words 1 and 2 give 0x100000002 or 0x200000001.
        if (_bigendian)
            result = (mostsig<<32)|leastsig;
        else
            result = (leastsig<<32)|mostsig;
        return result;   
    }

    private long uint4( int offset )  
    { 
        long result;
        
        // Bytes 01 02 03 04 decode to 0x01020304 big-endian, while the other branch starts past
        // the last byte and steps back, giving 0x04030201; returning a long keeps values up to
        // 0xFFFFFFFF positive.
        if (_bigendian)
            result=((((((((long)(_buff[offset++]&0xff))<<8)+(_buff[offset++]&0xff))<<8)+(_buff[offset++]&0xff))<<8)+(_buff[offset++]&0xff));
        else
        {
            offset += 4;
            result=((((((((long)(_buff[--offset]&0xff))<<8)+(_buff[--offset]&0xff))<<8)+(_buff[--offset]&0xff))<<8)+(_buff[--offset]&0xff));
        }
    
        return result;
    }

    private int uint2( int offset )  
    {
        int result;
        // Same byte-order scheme as uint4, over two bytes.
        if (_bigendian)
            result=((_buff[offset++]&0xff)<<8)+(_buff[offset++]&0xff);
        else
        {
            offset += 2;
            result=((_buff[--offset]&0xff)<<8)+(_buff[--offset]&0xff);
        }
        return result;
    }
}

/*
 * Holds an integer outcome code and accumulated text output. The code starts as UNKNOWN_VALUE
 * unless a constructor or setter gives it one. isOk and isFailed throw ResultUnknownException
 * while it is unknown, so callers check isUnknown first or catch it. merge folds another result
 * in, so several steps can report one combined status.
 */
package netapp.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class Result {
  public static final int OK_VALUE = 0;
  public static final int FAILED_VALUE = 1;
  public static final int UNKNOWN_VALUE = 255;

  /**
   * Any int may be stored, and every value other than OK_VALUE or UNKNOWN_VALUE reads as failed.
   */
  int _value;
  StringBuffer _output = new StringBuffer();

  public Result() {
    _value = UNKNOWN_VALUE;
  }

  public Result( int i ) {
    _value = i;
  }

  public Result( int i , String s ) {
    this(i);
    this.append(s);
  }
  public Result( boolean rc ) {
    if( rc )_value = OK_VALUE;
    else _value = FAILED_VALUE;
  }
  public Result( boolean rc , String s ) {
    this(rc);
    this.append(s);
  }
  public void append(String s ) {
    _output.append(s);
  }
  public void append( StringBuffer sb ) {
    _output.append(sb);
  }

  public String getOutput() {
    return _output.toString();
  }
  public boolean hasOutput() {
    return _output.length() != 0;
  }
  public void clearOutput() {
    _output.setLength(0);
  }

  public void setFailed() {
    _value = FAILED_VALUE;
  }
  public void setOk() {
    _value = OK_VALUE;
  }
  public void setUnknown() {
    _value = UNKNOWN_VALUE;
  }
  public boolean isOk() throws ResultUnknownException {
    if( _value == UNKNOWN_VALUE ) throw new ResultUnknownException();
    return _value == OK_VALUE;
  }
  public boolean isUnknown() {
    return _value == UNKNOWN_VALUE;
  }
  public boolean isFailed() throws ResultUnknownException  {
    if( _value == UNKNOWN_VALUE ) throw new ResultUnknownException();
    return _value != OK_VALUE;
  }
  public void setValue( int i ) {
    _value = i;
  }
  public int getValue() { return _value; }

  /**
   * The unknown case is detected through the caught exception; value 1 prints "failed".
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Status:  ");
    try {
      if( this.isOk() ) {
        sb.append("ok");
      } else {
        sb.append("failed");
      }
    } catch(ResultUnknownException ex) {
      sb.append("unknown");
    }
    sb.append("\n");
    sb.append("Value:   ");
    sb.append(_value);
    sb.append("\n");
    sb.append("Output: ");
    sb.append(this.getOutput());
    sb.append("\n");
    return sb.toString();
  }
  
  /**
   * Prints the trace into a byte buffer, decoded with the platform default charset.
   */
  public static String getStackTrace(Throwable e) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintWriter pw = new PrintWriter(baos); 
    e.printStackTrace(pw);
    pw.flush();
    return new String(baos.toByteArray());
  }
  /**
   * Failed codes override ok and unknown, unknown overrides ok, and an existing failed code is
   * kept. For example, ok merged with 255 becomes 255, 255 merged with 1 becomes 1, and 2 merged
   * with 1 stays 2. Output is appended in every case.
   */
  public void merge( Result r ) {
    //Precedence is: failed, unknown, ok
    switch(_value) {
      case OK_VALUE:
          if( r._value != OK_VALUE && r._value != UNKNOWN_VALUE ) 
             _value= r._value;
          if( r._value == UNKNOWN_VALUE)
             _value= r._value;
          break;
      case UNKNOWN_VALUE:
          if( r._value != OK_VALUE && r._value != UNKNOWN_VALUE ) 
             _value= r._value;
          break;
    }
    this.append(r._output);
  }
}

/*
 * Table definition of a historized shared table that also carries a date-interval type, and it
 * accepts only the values 10, 11 or 12. The type comes from a table info response in setInfo or
 * from a stream in readObjectImpl. writeObjectImpl writes a true marker followed by the type as
 * one byte, which is the layout readObjectImpl expects.
 */
package so.aref.ext.cshared.ht;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import so.aref.ext.cshared.CSharedTableDef;
import so.aref.msg.ResponseTableInfo;

public class HTCSharedTableDef extends CSharedTableDef{
  private int diType;

  @Override
  public boolean isHistorized() {
    return true;
  }

  @Override
  public int getDIType() {
    return diType;
  }

  @Override
  protected void setInfo(ResponseTableInfo infoResponse) {
    // super.setInfo runs first, so the base definition is already filled in when an invalid type
    // throws.
    super.setInfo(infoResponse);
    diType = infoResponse.getDIType();
    if(diType != 10 && diType != 11 &&
             diType != 12){
      throw new IllegalArgumentException("Incorect di type " + diType);
    }
  }

  protected void readObjectImpl(DataInputStream in) throws IOException {
    if(!in.readBoolean()){
      throw new IOException("Wrong stream. The stream is not for historized");
    }
    // Masking with 0xFF reads the byte as unsigned, so a stored -1 becomes 255 and the check below
    // rejects it.
    diType = in.readByte() & 0xFF;
    if(diType != 10 && diType != 11 &&
             diType != 12){
      throw new IOException("Wrong stream. Incorect di type " + diType);
    }
  }

  protected void writeObjectImpl(DataOutputStream out) throws IOException {
    out.writeBoolean(true);
    out.writeByte(diType);
  }

  protected void setDIType(int diType){
    this.diType = diType;
  }

}

/*
 * Reads a framed message from a stream: an unsigned 16-bit version, then a counted list of headers
 * and a counted list of bodies, each carrying one typed value decoded by a DataInput. This reader
 * and the DataInput both wrap the same underlying stream, so framing fields and values are read in
 * turn from one position. setInputStream must be called before readMessage.
 */
package bririria.io;

import bririria.action.message.ActionMessage;
import bririria.action.message.MessageBody;
import bririria.action.message.MessageHeader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * From a input stream instance an ActionMessage instance with headers and bodies full of data.
 */
public class MessageDeserializer {
    
    private DataInputStream in;
    private String serverPlatform;
    private DataInput amfIn;
    
    public MessageDeserializer(String platform) {
        this.serverPlatform = platform;
    }
    
    /**
     * A new DataInput is created on each call, so no reference table carries over from an earlier
     * stream.
     */
    public void setInputStream(InputStream in) {
        this.in = new DataInputStream(in);
        this.amfIn = new DataInput(serverPlatform);
        amfIn.setInputStream(in);
    }
    
    public ActionMessage readMessage() throws IOException {
        int version = this.in.readUnsignedShort();
        ActionMessage m = new ActionMessage(version);
        
        int headerCount = this.in.readUnsignedShort();
        for (int i = 0; i < headerCount; i++){
            m.addHeader(readHeader());
        }
        
        int bodyCount = this.in.readUnsignedShort();
        for (int i = 0; i < bodyCount; i++) {
            m.addBody(readBody());
        }
        
        return m;
    }
    
    private MessageHeader readHeader() throws IOException {
        String name = this.in.readUTF();
        boolean mustUnderstand = this.in.readBoolean();
        this.in.readInt();// the length is not used
        // References are cleared before each value, so a reference marker can only point at
        // objects read earlier in this same header.
        this.amfIn.resetReferences();
        Object data = null;
        try {
            data = this.amfIn.readObject();
        } catch (UnknownTypeException ex) {
            data= ex;
        }
        
        return new MessageHeader(name, mustUnderstand, data);
    }
    
    private MessageBody readBody() throws IOException{
        String targetURI = this.in.readUTF();
        String responseURI = this.in.readUTF();
        this.in.readInt();// the length is not used
        this.amfIn.resetReferences();
        Object data = null;
        try {
            data = this.amfIn.readObject();
        } catch (UnknownTypeException ex) {
            data = ex;
        }
        
        return new MessageBody(targetURI, responseURI, data);
    }
}

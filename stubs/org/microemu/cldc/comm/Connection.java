/*
 * Stand-in for the phone's serial port: MicroEmulator has no "comm:" protocol, and its Connector
 * looks this class up for one. A port named in microedition.commports opens, as on a phone with
 * that port; every byte written to it goes to a file named after the port in the working folder,
 * which stands for the computer on the other end of the cable. Nothing comes back from it.
 */
package org.microemu.cldc.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;
import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, CommConnection {

    private String port;
    private OutputStream out;
    private int baudRate = 9600;

    // name is "comm:<port>"
    public javax.microedition.io.Connection open(String name) throws IOException {
        port = name.substring(name.indexOf(':') + 1);
        String ports = "," + System.getProperty("microedition.commports") + ",";
        if (ports.indexOf("," + port + ",") < 0) throw new ConnectionNotFoundException(name);
        return this;
    }

    public OutputStream openOutputStream() throws IOException {
        out = new FileOutputStream(port);
        return out;
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public InputStream openInputStream() throws IOException {
        throw new IOException("The stand-in port sends only");
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public int getBaudRate() { return baudRate; }

    public int setBaudRate(int baudrate) {
        int old = baudRate;
        baudRate = baudrate;
        return old;
    }

    public void close() throws IOException {
        if (out != null) out.close();
    }
}

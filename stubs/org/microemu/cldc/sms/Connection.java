/*
 * Stand-in for the phone's SMS (the sms:// protocol, which MicroEmulator does not offer).
 * MicroEmulator's Connector loads org.microemu.cldc.<protocol>.Connection from the class path;
 * this one hands each text message on by printing "SMS to <number>: <text>". It grants nothing.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        Connection connection = new Connection();
        connection.number = name.substring(name.indexOf("//") + 2);
        return connection;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public void setPayloadText(String data) {
                text = data;
            }

            public String toString() {
                return text;
            }
        };
    }

    public void send(Message msg) throws IOException {
        System.out.println("SMS to " + number + ": " + msg);
    }

    public void close() throws IOException {
    }
}

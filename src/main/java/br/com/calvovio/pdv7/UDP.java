/*
 * Sends one UDP datagram on a new background thread and hands the first reply, decoded as text, to
 * a callback.
 */
package br.com.calvovio.pdv7;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDP {

    public interface IUDPResult {
        void Receive(String result);
    }

    public static void SendMessage(final String message, final IUDPResult callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket udpSocket = null;
                try {
                    udpSocket = new DatagramSocket();

                    // receive waits at most 3000 ms. A timeout raises an IOException, so the
                    // callback is not invoked and only the stack trace is printed.
                    udpSocket.setSoTimeout(3000);

                    // The system property pdv7.udp.broadcast points the discovery elsewhere (tests: 127.0.0.1).
                    InetAddress addr = InetAddress.getByName(System.getProperty("pdv7.udp.broadcast", "255.255.255.255"));

                    DatagramPacket packet = new DatagramPacket(message.getBytes(), message.length(), addr, 15000);
                    udpSocket.send(packet);

                    // A reply longer than 1000 bytes is cut to this buffer.
                    byte[] lmessage = new byte[1000];
                    DatagramPacket p2 = new DatagramPacket(lmessage, lmessage.length);
                    udpSocket.receive(p2);
                    String result = new String(lmessage, 0, p2.getLength());
                    // The callback runs on this worker thread, not on the caller's thread.
                    callback.Receive(result);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (udpSocket != null) {
                        udpSocket.close();
                    }
                }
            }
        });
        thread.start();
    }
}

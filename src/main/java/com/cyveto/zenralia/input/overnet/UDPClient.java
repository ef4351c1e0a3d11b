/*
 * Receives UDP datagrams on port (16169 by default) on a background thread and hands each payload
 * to onData. The thread binds a reusable socket and polls with a 100 ms timeout so it can notice
 * _exit. If binding or receiving throws, it retries up to 240 times with at least 50 ms between
 * attempts. _stopClient sets _exit, interrupts and joins the thread, then closes the socket.
 * setPort only affects binds made after it is called.
 */
package com.cyveto.zenralia.input.overnet;

import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UDPClient extends DataClient {
    private static final String TAG = UDPClient.class.getSimpleName();

    private DatagramSocket socket;//定义一个Socket类型的数据。

    private int port = 16169;

    /**
     * This field is volatile so the receive thread sees a stop request made from another thread.
     */
    public	volatile	boolean _exit = false;
    /**
     * The thread object is created once per client, and a Java Thread can be started only once, so
     * a stopped UDPClient cannot be started again.
     */
    UDPThread _UDPThread = new UDPThread();

    @Override
    boolean startClient(IDataClient dataCallback)
    {
        super.startClient(dataCallback);
        _UDPThread.start();
        _UDPThread.setPriority(Thread.NORM_PRIORITY);

        return true;
    }
    @Override
    boolean stopClient()
    {
        return _stopClient();
    }

    synchronized boolean _stopClient()
    {
        try {
            _exit = true;
            // The loop waits until the thread has really ended; the receive loop notices _exit
            // within about one 100 ms timeout.
            while (_UDPThread.isAlive()) {
                _UDPThread.interrupt();
                _UDPThread.join();
            }
            socket.disconnect();
            socket.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }


    protected class UDPThread extends Thread {
        public  UDPThread()
        {
        }

        public void run() {
            for(int i = 0; i < 240 && !_exit; i++) {
                try {
                    // A fresh unbound socket is made on each attempt so that address reuse can be
                    // enabled before bind.
                    UDPClient.this.socket = new DatagramSocket(null);//创建Socket对象。
                    socket.setReuseAddress(true);
                    socket.bind(new InetSocketAddress(port));

                    // Datagrams longer than 2048 bytes are truncated to the buffer size.
                    byte[] receiveData = new byte[2048];
                    DatagramPacket datagramPacket = new DatagramPacket(receiveData, receiveData.length);

                    socket.setSoTimeout(100);

                    while(!UDPClient.this._exit) {
                        try {
                            socket.receive(datagramPacket);//读取到的数据
                            // The copy is trimmed to this datagram's length, so the callback never
                            // sees leftover bytes from the reused buffer.
                            onData(Arrays.copyOf(datagramPacket.getData(), datagramPacket.getLength()));
                        } catch (InterruptedIOException e) {

                        }
                    }
                    // A stop request ends the thread here without any retry.
                    return;
                } catch (SocketException e) {
                    Log.i(TAG, "SocketException..." + e.toString());
                    if (socket != null)
                        socket.close();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i(TAG, "IOException..." + e.toString());
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}

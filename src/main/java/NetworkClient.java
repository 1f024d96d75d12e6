import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks to the login server over HTTP. Each request is the command byte followed by the canvas's
 * out packet, posted to GameData.httpPrefix + loginHost + loginServletPath by a worker thread; the
 * reply body is one packet for MainGameCanvas.handlePacket. While a request is out, the canvas's
 * idleTimer counts the wait on screen 9.
 */
public class NetworkClient implements Runnable {
    private final MainGameCanvas canvas;
    /** Requests not yet posted, each a byte[]. */
    private final Vector queue = new Vector();
    private boolean running;

    public NetworkClient(MainGameCanvas canvas) {
        this.canvas = canvas;
    }

    public void start() {
        this.running = true;
        new Thread(this).start();
    }

    public synchronized void stop() {
        this.running = false;
        this.notify();
    }

    /**
     * Queues the command byte and the out packet as written so far. replyCode goes back to 0 (no
     * reply yet) and the idle timer starts.
     */
    public synchronized void send(byte cmd) {
        byte[] body = MainGameCanvas.getOutPacket(this.canvas).toBytes();
        byte[] request = new byte[body.length + 1];
        request[0] = cmd;
        System.arraycopy(body, 0, request, 1, body.length);
        this.canvas.replyCode = 0;
        this.canvas.idleTimer = 0;
        this.queue.addElement(request);
        this.notify();
    }

    public void run() {
        while (true) {
            byte[] request;
            synchronized (this) {
                while (this.running && this.queue.isEmpty()) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (!this.running) {
                    return;
                }
                request = (byte[]) this.queue.elementAt(0);
                this.queue.removeElementAt(0);
            }
            try {
                byte[] reply = post(request);
                // 0x0A: a reply has arrived. handlePacket replaces it when the reply carries a
                // result, and a request it sends in turn sets it back to 0.
                this.canvas.idleTimer = -1;
                this.canvas.replyCode = 0x0A;
                MainGameCanvas.handlePacket(this.canvas, reply);
            } catch (Exception e) {
                // A failed connection (or a reply cut short) is reply 0x0B: the network error,
                // and the next key quits.
                this.canvas.idleTimer = -1;
                this.canvas.replyCode = 0x0B;
            }
        }
    }

    private static byte[] post(byte[] request) throws IOException {
        HttpConnection conn = (HttpConnection) Connector.open(new StringBuffer().append(GameData.httpPrefix)
                .append(GameData.loginHost).append(GameData.loginServletPath).toString());
        try {
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.openOutputStream();
            out.write(request);
            out.close();
            if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException();
            }
            InputStream in = conn.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            if (bytes.size() == 0) {
                throw new IOException();
            }
            return bytes.toByteArray();
        } finally {
            conn.close();
        }
    }
}

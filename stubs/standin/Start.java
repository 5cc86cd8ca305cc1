package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.Server;

/**
 * The start: runs the plug-in in the stand-in for the Paper server, in the folder given (default ./server).
 * The server ticks 20 times a second; each console line is run as a command from the console; "stop" or the end
 * of input disables the plug-in and ends.
 */
public final class Start {

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        Server server = new Server(new File(args.length > 0 ? args[0] : "server"));
        server.setEcho(true);
        synchronized (server) { server.enablePlugin(); }
        Thread ticker = new Thread(() -> {
            try {
                while (true) {
                    synchronized (server) { server.tick(); }
                    Thread.sleep(50);
                }
            } catch (InterruptedException e) { /* stopping */ }
        }, "server-tick");
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (line.isBlank()) continue;
            synchronized (server) {
                try { server.dispatchCommand(server.getConsoleSender(), line.trim().replaceFirst("^/", "")); }
                catch (RuntimeException e) { e.printStackTrace(); }
            }
        }
        ticker.interrupt();
        ticker.join();
        synchronized (server) { server.disablePlugin(); }
    }
}

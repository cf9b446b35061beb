// The stand-in dedicated server's start: runs the server thread at 20 ticks a second and hands it
// the console lines read from standard input, one at a time, each with a second for the work it
// starts (a skin lookup, say) to come back. "stop" or the end of input stops the server.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

public final class Main {
    private static final long TICK_NANOS = 50_000_000L;
    private static final long LINE_PAUSE_MILLIS = 1000L;

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(System.out::println);
        CountDownLatch started = new CountDownLatch(1);
        Thread serverThread = new Thread(() -> {
            try {
                server.start();
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(1);
            }
            started.countDown();
            while (server.isRunning()) {
                long next = System.nanoTime() + TICK_NANOS;
                server.tick();
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "Server thread");
        serverThread.start();
        started.await();
        Thread.sleep(LINE_PAUSE_MILLIS);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.isRunning() && (line = input.readLine()) != null) {
            if (!line.isBlank()) {
                String command = line;
                CountDownLatch done = new CountDownLatch(1);
                server.execute(() -> {
                    try {
                        server.console(command);
                    } finally {
                        done.countDown();
                    }
                });
                done.await();
                Thread.sleep(LINE_PAUSE_MILLIS);
            }
        }
        if (server.isRunning()) {
            server.execute(server::stop);
        }
        serverThread.join();
        System.exit(0);
    }
}

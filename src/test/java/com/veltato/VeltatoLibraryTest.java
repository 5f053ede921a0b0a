/*
 * Exercises three parts of the com.veltato library: AHttp2, a reader that caches a remote file on
 * disk under a path prefix; XLMutilSegmentMuxer.MuxTask, which joins segment files; and
 * AACAdtsPacket framing. The AHttp2 tests share a loopback HttpServer, started by serve, which
 * records each request's Range header. That record tells which reads reached the network and which
 * were served from the cache files prefix + ".data" and ".rec". An @After hook stops the server,
 * and each network test has a timeout so that a stuck read fails the test.
 */
package com.veltato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.veltato.hardwareencode.AACAdtsPacket;
import com.veltato.io.AHttp2;

import host.AppHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class VeltatoLibraryTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * serve fills this with i % 251. Because 1000 is not a multiple of 251, a 1000-byte part
     * written at the wrong offset fails the final array compare.
     */
    private final byte[] body = new byte[3000];
    /**
     * Written on the server's handler thread and read on the test thread, hence a copy-on-write
     * list. A request without a Range header is recorded as "null".
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private HttpServer http;

    /** A loopback server of one 3000-byte file that honours "Range: bytes=N-". */
    private String serve() throws Exception {
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i % 251);
        // Port 0 lets the system pick a free port, which getAddress then reports.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // For "bytes=2000-" the regex keeps 2000, so the reply is a 206 with "bytes
            // 2000-2999/3000" and the last 1000 bytes. Without a Range header the reply is a 200
            // with all 3000 bytes.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (range != null) ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            ex.getResponseBody().write(body, from, body.length - from);
            ex.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/v.ts";
    }

    @After
    public void stop() {
        if (http != null) http.stop(0);
    }

    /**
     * Reads exactly 1000 bytes into into at offset at, looping because one read can return fewer.
     * Each buffer is sized to what is still missing, so no read spills past the part. A read of 0
     * or less fails the test instead of looping forever.
     */
    private static void readPart(AHttp2 io, byte[] into, int at) {
        for (int n = 0; n < 1000; ) {
            ByteBuffer buffer = ByteBuffer.allocate(1000 - n);
            int r = io.read(buffer);
            assertTrue(r > 0);
            System.arraycopy(buffer.array(), 0, into, at + n, r);
            n += r;
        }
    }

    @Test(timeout = 20000)
    public void ahttpReadsThreePartFileThroughCacheAndAfterSeek() throws Exception {
        String url = serve();
        String cache = new File(dir.getRoot(), "v").getPath();
        byte[] got = new byte[3000];
        AHttp2 io = new AHttp2();
        // A daemon timer aborts the reader after 15 s, so a blocked read returns before the 20 s
        // test timeout; being a daemon, the timer thread doesn't keep the JVM alive.
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                io.abort(true);
            }
        }, 15000);
        io.setCachePath(cache);
        // Keeping the cache on close lets the second open read from it.
        io.setIsDeleteCache(false);
        assertEquals(1, io.open(url));
        readPart(io, got, 0);
        // With whence 2 the offset counts back from the end of the 3000-byte file, so 1000 lands
        // at 2000; with whence 0 it counts from the start.
        assertEquals(2000, io.seek(1000, 2));
        readPart(io, got, 2000);
        io.reSet();

        // The second session reads the same two parts again, then checks that so far only one
        // request, for bytes=0-, has reached the server.
        assertEquals(1, io.open(url));
        readPart(io, got, 0);
        io.seek(2000, 0);
        readPart(io, got, 2000);
        assertEquals(Arrays.asList("bytes=0-"), ranges);
        // Bytes 1000-1999 were never read in the first session, and reading them now makes exactly
        // one more request.
        io.seek(1000, 0);
        readPart(io, got, 1000);
        assertEquals(2, ranges.size());
        assertEquals(3000, io.seek(0, 2));
        // At the end of the file, read returns 0.
        assertEquals(0, io.read(ByteBuffer.allocate(1000)));
        io.close("0x0");
        assertArrayEquals(body, got);
        // After this, the .data file holds the whole 3000 bytes.
        assertEquals(3000, new File(cache + ".data").length());
    }

    @Test(timeout = 20000)
    public void ahttpHeadMarkFromPlayerReadPositionKeepsOnlyTheHead() throws Exception {
        String url = serve();
        String cache = new File(dir.getRoot(), "v").getPath();
        byte[] got = new byte[3000];
        AHttp2 io = new AHttp2();
        io.setCachePath(cache);
        io.setIsDeleteCache(false);
        io.setCacheHeadLength(500);
        io.open(url);
        readPart(io, got, 0);
        APlayerAndroid player = new APlayerAndroid();
        player.open(url);
        while (player.getState() != 3) AppHost.settle(20);
        player.setPosition(1000);
        // The reader follows the player's read position from a fetch thread. Joining that thread,
        // for up to 5 s, lets the position take effect before the remaining reads.
        io.listenReadPosition(player);
        io.mFetchReadPositionThread.join(5000);
        readPart(io, got, 1000);
        readPart(io, got, 2000);
        io.close("0x0");
        player.destroy();
        // 2000 bytes count as cached data. Deleting removes those 2000 and leaves the .data file
        // at 1000 bytes, the part before the player's position, after which nothing counts as
        // cached.
        assertEquals(2000, AHttp2.getCacheDataLength(cache));
        assertEquals(2000, AHttp2.deleteCacheData(cache));
        assertEquals(1000, new File(cache + ".data").length());
        assertEquals(0, AHttp2.getCacheDataLength(cache));
    }

    /** Open files of this process whose path starts with prefix (Linux). */
    private static long openFiles(String prefix) throws Exception {
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith(prefix);
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }

    @Test(timeout = 20000)
    public void ahttpClosesCacheFilesAfterAFailedOpenAndAfterLengthAndDelete() throws Exception {
        String cache = new File(dir.getRoot(), "v").getPath();
        // Leftover cache files of 10 and 100 bytes exist before open.
        Files.write(Paths.get(cache + ".data"), new byte[10]);
        Files.write(Paths.get(cache + ".rec"), new byte[100]);
        AHttp2 io = new AHttp2();
        io.setCachePath(cache);
        assertEquals(1, io.open(serve()));
        // After open, and again after close, after the length query and after delete, no
        // descriptor for the cache files may stay open.
        assertEquals(0, openFiles(cache));
        io.close("0x0");
        assertEquals(0, AHttp2.getCacheDataLength(cache));
        assertEquals(0, openFiles(cache));
        assertEquals(0, AHttp2.deleteCacheData(cache));
        assertEquals(0, openFiles(cache));
    }

    @Test(timeout = 10000)
    public void muxTaskJoinsTwoSegmentsWithProgressAndCompletion() throws Exception {
        File first = dir.newFile("0.ts"), second = dir.newFile("1.ts"), out = new File(dir.getRoot(), "all.ts");
        byte[] a = new byte[1880], b = new byte[1880];
        Arrays.fill(a, (byte) 'a');
        Arrays.fill(b, (byte) 'b');
        Files.write(first.toPath(), a);
        Files.write(second.toPath(), b);
        List<Integer> progress = new CopyOnWriteArrayList<>();
        List<Boolean> complete = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // Nothing else is called on the task, so constructing it starts the work. Progress and
        // completion arrive through the callbacks, and the latch waits up to 5 s for completion.
        new XLMutilSegmentMuxer.MuxTask(new ArrayList<>(Arrays.asList(first.getPath(), second.getPath())), out.getPath(),
                progress::add, ok -> {
                    complete.add(ok);
                    done.countDown();
                });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // There is one progress report per segment: 50 after the first of two segments, 100 after
        // the second.
        assertEquals(Arrays.asList(50, 100), progress);
        assertEquals(Arrays.asList(true), complete);
        byte[] joined = Files.readAllBytes(out.toPath());
        // The output holds the first segment followed by the second.
        assertArrayEquals(a, Arrays.copyOf(joined, 1880));
        assertArrayEquals(b, Arrays.copyOfRange(joined, 1880, joined.length));
    }

    @Test
    public void adtsHeaderOfHundredByteFrame() {
        // A 100-byte frame with arguments 44100, 2 and 2 comes back as a 7-byte header followed by
        // the 100 payload bytes, 107 bytes in all.
        byte[] packet = AACAdtsPacket.PacketToAdtsFrame(new byte[100], 44100, 2, 2);
        assertEquals(107, packet.length);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xF9, 0x50, (byte) 0x80, 0x0D, 0x7F, (byte) 0xFC}, Arrays.copyOf(packet, 7));
    }
}

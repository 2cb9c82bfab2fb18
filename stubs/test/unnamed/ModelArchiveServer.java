// Stand-in depth model download server on loopback: builds an ncnn model zip and serves it as <sha256>.blob.
package unnamed;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves one archive at /<sha256>.blob and points the app's settings at it: arctrl.depth.base_url
 * and arctrl.depth.ncnn_archive. Set them before NcnnGpuModelStore is first used.
 */
public final class ModelArchiveServer implements AutoCloseable {
    public final HttpServer server;
    public final byte[] archive;
    public final String sha256;
    public final List<String> requests = new ArrayList<>();

    public ModelArchiveServer() throws IOException, NoSuchAlgorithmException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("zipdepth_672x384_fp16.ncnn.param"));
            zip.write("7767517\n2 2\nInput in0 0 1 in0\nConvolution conv0 1 1 in0 out0 0=1 1=1 6=3\n".getBytes(StandardCharsets.US_ASCII));
            zip.putNextEntry(new ZipEntry("zipdepth_672x384_fp16.ncnn.bin"));
            zip.write(new byte[] {0, 0, 0, 0, 0, 0, (byte) 0x80, 0x3f, 0, 0, (byte) 0x80, 0x3f, 0, 0, (byte) 0x80, 0x3f});
        }
        archive = bytes.toByteArray();
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(archive)) {
            hex.append(String.format("%02x", b));
        }
        sha256 = hex.toString();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(path);
            }
            boolean hit = path.equals("/" + sha256 + ".blob");
            exchange.sendResponseHeaders(hit ? 200 : 404, hit ? archive.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (hit) {
                    out.write(archive);
                }
            }
        });
        server.start();
        System.setProperty("arctrl.depth.base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        System.setProperty("arctrl.depth.ncnn_archive", sha256 + ":" + archive.length);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

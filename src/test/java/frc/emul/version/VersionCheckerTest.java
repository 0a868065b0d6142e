/*
 * Runs VersionChecker against a descriptor served from stubs/update-server by an in-process HTTP
 * server, checking the version number and update URL it reads. It also runs it against a host that
 * cannot be reached, checking the null result and the error text.
 */
package frc.emul.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class VersionCheckerTest {

	@Test
	void newerVersionOfADescriptorServedOnThisMachine() throws Exception {
		// The server binds to loopback only, on port 0, so the system picks a free port, which is
		// read back to build the URL.
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The request path maps to a file under stubs/update-server, so /bin/version.xml reads
			// stubs/update-server/bin/version.xml.
			final byte[] body = Files.readAllBytes(Path.of("stubs/update-server", exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			final VersionChecker checker = new VersionChecker();
			assertEquals(Boolean.FALSE, checker.check("http://localhost:" + server.getAddress().getPort() + "/bin/version.xml"));
			assertEquals("0.6.0.261212", checker.getNewVersionFullNumber());
			assertEquals("http://updates.example/download.html?version=0.5.0&build=70413", checker.getNewVersionUpdateURL());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void unreachableHostIsReported() {
		final VersionChecker checker = new VersionChecker();
		// The reserved .invalid domain never resolves, so no network answer can change this
		// result.
		assertNull(checker.check("http://updates.invalid/bin/version.xml"));
		assertEquals("Could not connect to the version descriptor's host", checker.getError());
	}
}

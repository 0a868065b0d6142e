/*
 * Checks that getEncodedURL percent-encodes spaces, quotes, angle brackets, | and é (as UTF-8 C3
 * A9).
 */
package frc.emul.vectrex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BrowserTest {

	@Test
	void encodedUrlEscapesWhatAUrlCannotHold() throws Exception {
		assertEquals("file:/games/My%20Game/doc%C3%A9%22%3C%3E.html", Browser.getEncodedURL("file:/games/My Game/docé\"<>.html").toExternalForm());
		// An existing %20 is kept, not encoded again.
		assertEquals("http://host.example/a%20b?q=1&r=%7C", Browser.getEncodedURL("http://host.example/a%20b?q=1&r=|").toExternalForm());
	}
}

package frc.emul.api;

/**
 * Exception used within the Memory R/W API.
 */
public class MemoryNotAvailableException extends RuntimeException {
}

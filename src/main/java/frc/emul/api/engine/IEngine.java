package frc.emul.api.engine;

import java.io.File;
import java.io.IOException;

public interface IEngine {

    /**
     * Both loaders take a ROM image file.
     */
    void loadSystemROM(File file) throws IOException;

    void loadCartridgeROM(File file) throws IOException;


    void runVM();

}

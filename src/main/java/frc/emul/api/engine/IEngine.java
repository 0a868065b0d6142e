package frc.emul.api.engine;

import java.io.File;
import java.io.IOException;

public interface IEngine {

    /**
     * Both loaders take an XML configuration file rather than a raw image.
     */
    void loadSystemROM(File xmlConf) throws IOException;

    void loadCartridgeROM(File xmlConf) throws IOException;


    void runVM();

}

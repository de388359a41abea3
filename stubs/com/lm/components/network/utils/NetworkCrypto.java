// Stand-in for the network SDK's crypto utility: writes the BOE flag file TTNet looks for.
package com.lm.components.network.utils;

import java.io.File;
import java.io.IOException;

public class NetworkCrypto {
    /** Creates the flag file; true when it exists afterwards. */
    public static boolean createBoeFlag(String path) {
        File file = new File(path);
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}

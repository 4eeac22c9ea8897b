/*
 * Holds a static check that takes a target File and returns a boolean.
 */
package app.garden2;

import java.io.File;

public class FileWriteCheck {
    public static boolean canWriteFile(File targetFile) {
        return false;
    }
}

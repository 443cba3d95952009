/*
 * Reads a whole file, fixed at construction, as UTF-8.
 */
package main.opalyer.rbrs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class OWRFile {
    private String path;

    public OWRFile(String path, boolean write) {
        this.path = path;
    }

    // 读出整个文件，失败时返回空字符串
    public String read_string() {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file gives "", the same as an empty file.
            return "";
        }
    }
}

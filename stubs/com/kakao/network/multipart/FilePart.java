// Stand-in for the messenger SDK's FilePart (an outside SDK no registry serves).
package com.kakao.network.multipart;

import java.io.File;

/** A file sent as the multipart part of the given name. */
public class FilePart implements Part {
    private final String name;
    private final File file;

    public FilePart(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }
}

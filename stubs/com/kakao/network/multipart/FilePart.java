// Stand-in for the messenger SDK's FilePart (an outside SDK no registry serves).
package com.kakao.network.multipart;

import java.io.File;

public class FilePart implements Part {
    public FilePart(String name, File file) {
    }
}

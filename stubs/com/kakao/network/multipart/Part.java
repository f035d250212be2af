// Stand-in for the messenger SDK's multipart Part (an outside SDK no registry serves).
package com.kakao.network.multipart;

public interface Part {
}

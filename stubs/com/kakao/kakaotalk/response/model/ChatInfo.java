// Stand-in for the messenger SDK's ChatInfo (an outside SDK no registry serves).
package com.kakao.kakaotalk.response.model;

public class ChatInfo {
}

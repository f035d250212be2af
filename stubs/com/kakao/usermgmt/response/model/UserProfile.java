// Stand-in for the messenger SDK's UserProfile (an outside SDK no registry serves).
package com.kakao.usermgmt.response.model;

public class UserProfile {
}

// Stand-in for the messenger SDK's UnLinkResponseCallback (an outside SDK no registry serves).
package com.kakao.usermgmt.callback;

import com.kakao.auth.ApiResponseCallback;

public abstract class UnLinkResponseCallback extends ApiResponseCallback<Long> {
}

// Stand-in for the messenger SDK's ReachAgeAuthParamBuilder (an outside SDK no registry serves).
package com.kakao.game;

import com.kakao.auth.AgeAuthParamBuilder;

public class ReachAgeAuthParamBuilder extends AgeAuthParamBuilder {
}

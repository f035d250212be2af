/*
 * Contract for a source that supplies an identity-provider profile.
 */
package com.teltarix.idp;

import com.teltarix.KGIdpProfile;

/**
 * @hide
 */
public interface IdpProfileProvider {

    KGIdpProfile getProfile();

}

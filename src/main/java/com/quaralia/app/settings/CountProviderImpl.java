package com.quaralia.app.settings;

import com.quaralia.app.contract.CountProvider;

/**
 * Face-login state for the security screen: -1 unsupported, 0 off, 1 on. This app carries no
 * face-login module, so the state is unsupported and the face section stays hidden.
 */
public class CountProviderImpl implements CountProvider {
    /** State reported while no face-login module is present. */
    private static final int UNSUPPORTED = -1;

    @Override
    public int getCount() {
        return UNSUPPORTED;
    }
}

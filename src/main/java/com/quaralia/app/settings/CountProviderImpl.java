package com.quaralia.app.settings;

import com.quaralia.app.contract.CountProvider;
import com.quaralia.core.util.common.AppConfig;

/**
 * Face-login state for the security screen, as SettingsPresenter reads it: -1 unsupported (no
 * face-login plug-in, the face section stays hidden), else 1 on or 0 off, stored beside the
 * fingerprint flag.
 */
public class CountProviderImpl implements CountProvider {

    @Override
    public int getCount() {
        if (!AppConfig.getInstance().isPluginEnabled("face")) {
            return -1;
        }
        return "1".equals(AppConfig.getConfigValue("key_faceEnabled")) ? 1 : 0;
    }
}

package com.welvozo.api.cloud;

import com.welvozo.core.WelvozoApplication;

/**
 * An action whose outcome nobody waits for: success does nothing, a failure is reported.
 */
public class DefaultApiAction implements ApiAction {

    @Override
    public void success() {

    }

    @Override
    public void fail(int errorCode, String errorMessage) {
        WelvozoApplication.getInstance().reportError(errorMessage);
    }
}

/*
 * Crash screen configuration of the crash-screen replacement (see CustomActivityOnCrash in the
 * package above), written from ErrorActivity's calls. It travels to the error activity inside the
 * launching intent, hence Serializable. By default the restart button and the error details show.
 */
package cat.ereza.customactivityoncrash.config;

import android.app.Activity;

import java.io.Serializable;

public class CaocConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Class<? extends Activity> errorActivityClass;
    private final Class<? extends Activity> restartActivityClass;
    private boolean showRestartButton = true;
    private boolean showErrorDetails = true;

    public CaocConfig(Class<? extends Activity> errorActivityClass, Class<? extends Activity> restartActivityClass) {
        this.errorActivityClass = errorActivityClass;
        this.restartActivityClass = restartActivityClass;
    }

    public Class<? extends Activity> getErrorActivityClass() {
        return errorActivityClass;
    }

    public Class<? extends Activity> getRestartActivityClass() {
        return restartActivityClass;
    }

    public boolean isShowRestartButton() {
        return showRestartButton;
    }

    public void setShowRestartButton(boolean showRestartButton) {
        this.showRestartButton = showRestartButton;
    }

    public boolean isShowErrorDetails() {
        return showErrorDetails;
    }

    public void setShowErrorDetails(boolean showErrorDetails) {
        this.showErrorDetails = showErrorDetails;
    }
}

/*
 * Per-load options; failure logging stays on unless a caller turns it off.
 */
package app.live.sdk.image.display.loader;

/**
 * Options of one load: whether a failure is logged with its reason.
 */
public class ImageLoadingConfig {
    public boolean logFailure = true;
}

package jp.co.fenrovex.ic.connectstation;

/**
 * Load state of the album and item lists; the progress bar shows only while LOADING.
 */
class ViewState {
    static final int IDLE = 0;
    static final int LOADING = 1;
    static final int LOADED = 2;
}

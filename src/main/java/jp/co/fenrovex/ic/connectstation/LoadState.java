package jp.co.fenrovex.ic.connectstation;

/**
 * Load state of an item list; the values are those of ViewState.
 */
final class LoadState extends ViewState {
}

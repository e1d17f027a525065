package jp.co.fenrovex.ic.connectstation.view;

/**
 * Look of each NavigationStyle, indexed by style - 1: 1 is the light bar with a separator line, 2
 * the black bar. Only the EULA screen uses the black bar.
 */
final class NavigationStyleSwitch {
    static final int[] cases = {1, 1, 1, 2};
}

package jp.co.fenrovex.ic.connectstation.view;

/**
 * Styles for NavigationBar.setStyle; numbered from 1, because NavigationBar looks them up with
 * style - 1.
 */
public final class NavigationStyle {
    public static final int DEFAULT = 1;
    public static final int STANDARD = 2;
    public static final int NORMAL = 3;
    public static final int EULA = 4;
}

package jp.co.fenrovex.ic.connectstation.view;

/**
 * One button of a NavigationBar: a text button when title is set, otherwise an image button when
 * imageResourceId is not -1.
 */
public final class NavigationItem {
    String title = null;
    int imageResourceId = -1;

    public static NavigationItem create(String title) {
        NavigationItem item = new NavigationItem();
        item.title = title;
        return item;
    }

    public static NavigationItem fromImage(int imageResourceId) {
        NavigationItem item = new NavigationItem();
        item.imageResourceId = imageResourceId;
        return item;
    }
}

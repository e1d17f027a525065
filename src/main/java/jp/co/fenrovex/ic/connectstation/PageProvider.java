/*
 * Declares two methods: getCount, and getPageView, which returns an IndexPath.
 */
package jp.co.fenrovex.ic.connectstation;

import jp.co.fenrovex.ic.connectstation.view.IndexPath;

public interface PageProvider {

    public int getCount();


    public IndexPath getPageView();
}

// Stand-in for the support library's ViewPager.OnPageChangeListener (android.support.v4.view.cr): a(position) is onPageSelected.
package android.support.v4.view;

public interface cr {
    void a(int position);
}

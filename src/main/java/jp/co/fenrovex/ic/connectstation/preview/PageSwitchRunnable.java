package jp.co.fenrovex.ic.connectstation.preview;

/**
 * Calls owner.showSwipeView() when run and holds a strong reference to the fragment until then.
 */
final class PageSwitchRunnable implements Runnable
{
    final PreviewFragment owner;
    PageSwitchRunnable(PreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.showSwipeView();
    }
};

package jp.co.fenrovex.ic.connectstation;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Date;

/** Year/month bucket of album items. */
public final class DateGroup {
    final Album owner;
    Date date;
    final ArrayList items;

    public DateGroup(Album album) {
        this.owner = album;
        this.date = null;
        this.items = new ArrayList();
    }

    /**
     * Requires date to be set first; a null date throws here.
     */
    public final String getLabel(Context context) {
        String yearMonth;
        // Epoch zero marks an item without a date and shows the localized label.
        if (this.date.equals(new Date(0L))) {
            yearMonth = context.getResources().getString(R.string.gl_NoDate);
        } else {
            // Month has no leading zero, so month five gives "yyyy/5".
            yearMonth = String.valueOf(DateFormat.format("yyyy/M", this.date));
        }
        return yearMonth;
    }
}

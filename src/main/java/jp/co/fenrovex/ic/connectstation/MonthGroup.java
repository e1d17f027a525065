/*
 * One month's media items within a MediaGroupList, with a display title.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Date;

public final class MonthGroup {
    final MediaGroupList owner;
    Date date = null;
    ArrayList items;

    public MonthGroup(MediaGroupList owner) {
        this.items = new ArrayList();
        this.owner = owner;
    }

    public final String getTitle(Context context) {
        // A group dated at the epoch gets the no-date string; others show year and month without
        // padding, e.g. March 2021 gives 2021/3. date must be set first, as MediaGroupList does
        // when it creates a group.
        if (this.date.equals(new Date(0))) {
            return context.getResources().getString(R.string.gl_NoDate);
        }
        return String.valueOf(DateFormat.format("yyyy/M", this.date));
    }
}

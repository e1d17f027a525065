// Stand-in for the support library's AppCompatColorStateListInflater (android.support.v7.c.a.a): a(...) is createFromXml.
package android.support.v7.c.a;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

final class a {
    /**
     * The platform parses here; the support library parses the items itself.
     */
    static ColorStateList a(Resources resources, XmlPullParser parser, Resources.Theme theme) throws XmlPullParserException, IOException {
        return ColorStateList.createFromXml(resources, parser, theme);
    }
}

/*
 * Resolves a color state list for a resource id. On API 23 and up it asks the context directly.
 * Below that, d first checks a per-context cache under the lock c. On a miss, c inflates the XML
 * resource, and a non-null result is cached together with the configuration in effect. If
 * inflation gives nothing, another helper supplies the list uncached. Drawables go straight to a
 * separate lookup.
 */
package android.support.v7.c.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.am;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class b {
   // per-thread scratch value for resource lookups
   private static final ThreadLocal a_3 = new ThreadLocal();
   // inflated color state lists per context, keyed by resource id
   private static final WeakHashMap b = new WeakHashMap(0);
   /**
    * Lock held around every read and write of the map b and the sparse arrays inside it, in both a
    * and d.
    */
   private static final Object c = new Object();

   public static ColorStateList a(Context context, int id) {
      ColorStateList list;
      if(Build.VERSION.SDK_INT >= 23) {
         list = context.getColorStateList(id);
      } else {
         // The cache is tried before inflating. Only a list that c actually produced is stored. A
         // null from c, which comes from a plain color value or a parse failure, falls through to
         // the other helper and is never cached.
         list = d(context, id);
         if(list == null) {
            list = c(context, id);
            if(list != null) {
               synchronized(c) {
                  SparseArray entries = (SparseArray)b.get(context);
                  if(entries == null) {
                     entries = new SparseArray();
                     b.put(context, entries);
                  }

                  // The list is stored paired with the configuration read now, so that d can later
                  // tell whether the entry has gone stale.
                  entries.append(id, new c(list, context.getResources().getConfiguration()));
               }
            } else {
               list = android.support.v4.b.a.b(context, id);
            }
         }
      }

      return list;
   }

   public static Drawable b(Context context, int id) {
      return am.a().a(context, id, false);
   }

   private static ColorStateList c(Context context, int id) {
      Resources resources = context.getResources();
      TypedValue value = (TypedValue)a_3.get();
      // The TypedValue is created lazily, once per thread, and reused on later calls instead of
      // being allocated each time.
      if(value == null) {
         value = new TypedValue();
         a_3.set(value);
      }

      // resolveRefs is true, so references are followed and the type tested below is that of the
      // final value.
      resources.getValue(id, value, true);
      ColorStateList list;
      // plain color values (types 28..31) are not XML state lists
      if(value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
         list = null;
      } else {
         Resources xmlResources = context.getResources();
         XmlResourceParser parser = xmlResources.getXml(id);

         // Any exception during inflation yields null so the caller falls back. The parser is
         // closed in finally on both paths, including the early return.
         try {
            list = a.a(xmlResources, parser, context.getTheme());
            return list;
         } catch (Exception e) {
            list = null;
         } finally {
            parser.close();
         }
      }

      return list;
   }

   /**
    * Returns the cached list, or null when the context has no entries, the id is absent, or the
    * entry is stale. A stale entry is removed here, so the next inflation in a replaces it.
    */
   private static ColorStateList d(Context context, int id) {
      synchronized(c) {
         SparseArray entries = (SparseArray)b.get(context);
         if(entries != null && entries.size() > 0) {
            c entry = (c)entries.get(id);
            if(entry != null) {
               // entries inflated under another configuration are dropped
               if(entry.b.equals(context.getResources().getConfiguration())) {
                  return entry.a;
               }

               entries.remove(id);
            }
         }

         return null;
      }
   }
}

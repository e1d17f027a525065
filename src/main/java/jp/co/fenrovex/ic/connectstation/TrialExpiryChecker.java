/*
 * Answers whether the app may run. While enforced is false, isValid returns true; otherwise it
 * refuses on or after a fixed cutoff date.
 */
package jp.co.fenrovex.ic.connectstation;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TrialExpiryChecker {

    private static TrialExpiryChecker instance = new TrialExpiryChecker();
    private static boolean enforced = false;

    private TrialExpiryChecker() {
    }

    public static boolean isValid() {
        if (enforced) {
            long cDate = System.currentTimeMillis();
SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            String dateString = df.format(cDate);
            String cUDate = "2017/04/01"; 
        // Comparing the strings as text orders the dates correctly because each field is
        // zero-padded and the largest unit comes first.
        if (dateString.compareTo(cUDate) >= 0) return false;
        }
       
        return true;        
    }
}

/*
 * Formats money and builds an Accept-Language value from the default Locale, caching the latter
 * until the default changes.
 */
package tv.zalvetra.console.config;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class LocaleUtils {

    private static Locale cachedLocale;
    private static String acceptLanguage;

    /**
     * Uses the default locale's currency layout with the given ISO 4217 code; null or empty throws
     * IllegalArgumentException, as does an unknown code from Currency.getInstance.
     */
    public static String formatCurrency(String currencyCode, double amount) {
        if (currencyCode != null && !currencyCode.isEmpty()) {
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
            decimalFormat.setCurrency(Currency.getInstance(currencyCode));
            return decimalFormat.format(amount);
        }
        throw new IllegalArgumentException("Currency code cannot be empty or null!");
    }

    public static String getAcceptLanguage() {
        Locale newLocale = Locale.getDefault();
        // Rebuilt when the default Locale object differs by reference; e.g. en_US yields
        // "en-US,en", and a locale with no country such as fr yields "fr".
        if (acceptLanguage == null || cachedLocale != newLocale) {
            StringBuilder sb = new StringBuilder(15);
            if (!newLocale.getCountry().isEmpty()) {
                sb.append(newLocale.getLanguage()).append("-").append(newLocale.getCountry()).append(",");
            }
            sb.append(newLocale.getLanguage());
            cachedLocale = newLocale;
            acceptLanguage = sb.toString();
            Log.i("LocaleUtils", "Using \"" + acceptLanguage + "\" for Accept-Language");
        }
        return acceptLanguage;
    }
}

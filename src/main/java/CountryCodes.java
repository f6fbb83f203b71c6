/*
 * Keeps two static lookup maps between upper-cased country names and codes, filled once by the
 * static initializer from the "countrycodes" resource before any method can be used. Each
 * "name:code" line adds both directions; for example, "France:fr" maps FRANCE to fr and fr to
 * FRANCE. Lines that do not split into exactly two colon-separated tokens are skipped, and a later
 * duplicate overwrites the earlier entry.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public final class CountryCodes {

    private static Map codeByCountry;
    private static Map countryByCode;

    private CountryCodes() {
    }

    private static void loadCountryCodes() {
        BufferedReader reader = null;
        try {
            GameFile root = ResourceRegistry.getRoot();
            reader = new BufferedReader(new InputStreamReader(root.getChild("countrycodes").openStream()));
            // Reading stops once ready() reports no buffered data. A read error prints the stack
            // trace and leaves whatever was already loaded.
            while (reader.ready()) {
                String line;
                if ((line = reader.readLine()) != null) {
                    StringTokenizer tokens = new StringTokenizer(line, ":", false);
                    if (tokens.countTokens() == 2) {
                        String country = tokens.nextToken().toUpperCase();
                        String code = tokens.nextToken();
                        codeByCountry.put(country, code);
                        countryByCode.put(code, country);
                    }
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException ioe) {
            }
        }
    }

    public static String getCode(String country) {
        // Upper-casing makes this lookup case-insensitive, while getCountry needs an exact code;
        // both return "" when nothing matches.
        country = country.toUpperCase();
        if (codeByCountry.containsKey(country)) {
            return (String) codeByCountry.get(country);
        } else {
            return "";
        }
    }

    public static String getCountry(String code) {
        if (countryByCode.containsKey(code)) {
            return (String) countryByCode.get(code);
        } else {
            return "";
        }
    }

    /**
     * Returns the map's own key set view rather than a copy.
     */
    public static Set getCodes() {
        return countryByCode.keySet();
    }

    static {
        codeByCountry = new HashMap(240);
        countryByCode = new HashMap(240);
        loadCountryCodes();
    }
}

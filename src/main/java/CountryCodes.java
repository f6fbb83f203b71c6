import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Two-way lookup between country names and codes, loaded once when the class is first used.
 */
public final class CountryCodes {

    private static Map codeByCountry;
    private static Map countryByCode;

    private CountryCodes() {
    }

    /**
     * Each line reads name:code, and lines without exactly two non-empty parts are skipped. For
     * example, "France:fr" maps FRANCE to fr and fr to FRANCE. A later duplicate replaces an
     * earlier one. On a read error, the entries loaded so far remain.
     */
    private static void loadCountryCodes() {
        BufferedReader bufferedreader = null;
        try {
            GameFile root = ResourceRegistry.getRoot();
            bufferedreader = new BufferedReader(new InputStreamReader(root.getChild("countrycodes").openStream()));
            while (bufferedreader.ready()) {
                String s1;
                if ((s1 = bufferedreader.readLine()) != null) {
                    StringTokenizer stringtokenizer = new StringTokenizer(s1, ":", false);
                    if (stringtokenizer.countTokens() == 2) {
                        String s2 = stringtokenizer.nextToken().toUpperCase();
                        String s3 = stringtokenizer.nextToken();
                        codeByCountry.put(s2, s3);
                        countryByCode.put(s3, s2);
                    }
                }
            }
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        } finally {
            try {
                if (bufferedreader != null) bufferedreader.close();
            } catch (IOException ioexception) {
            }
        }
    }

    /**
     * The name match ignores case; unknown names give "".
     */
    public static String getCode(String s1) {
        s1 = s1.toUpperCase();
        if (codeByCountry.containsKey(s1)) {
            return (String) codeByCountry.get(s1);
        } else {
            return "";
        }
    }

    /**
     * The code must match exactly, and the name comes back upper-case.
     */
    public static String getCountry(String s1) {
        if (countryByCode.containsKey(s1)) {
            return (String) countryByCode.get(s1);
        } else {
            return "";
        }
    }

    public static Set getCodes() {
        return countryByCode.keySet();
    }

    static {
        codeByCountry = new HashMap(240);
        countryByCode = new HashMap(240);
        loadCountryCodes();
    }
}

/**
 * A record is one fixed-width line: index 0 holds the document type, 1-2 the country code, 3-18 a
 * 16-character name field padded with underscores, and index 19 the variant code. Fields are final
 * and never null.
 */
public final class MrzRecord
{

    /**
     * Document type.
     */
    public final DocumentType documentType;

    /**
     * Variant code.
     */
    public final VariantCode variantCode;

    /**
     * Country code.
     */
    public final String countryCode;

    /**
     * Last name.
     */
    public final String lastName;

    /**
     * First name.
     */
    public final String firstName;

    /**
     * Creates an empty MrzRecord object. Sets country code to "NT", leaves
     * last name and first name blank, sets document type to "unknown" and
     * variant code to its default.
     */
    public MrzRecord()
    {
        this(null, null, null, null, null);
    }

    /**
     * Reads a MRZ record in its data file representation and sets this object's
     * field values accordingly. 
     *
     * @param  record  a valid MRZ record
     * @see            #toString()
     */
    public MrzRecord(String record)
    {
        // Each parser catches its own errors, so a null, short or malformed record still builds an
        // object with default values instead of throwing.
        this(
                parseLastName(record),
                parseFirstName(record),
                parseCountryCode(record),
                parseDocumentType(record),
                parseVariantCode(record));
    }

    /**
     * Creates a MRZ record using the given values and sets the unspecified
     * values to default values. If a parameter is null, a default value is
     * used instead. If the country code is not exactly two characters long,
     * it will be trimmed to its first two characters. Also, no constraint
     * checks are performed on the last name and first name; if these values
     * are not valid, the <code>toString()</code> method might return an
     * invalid result.  
     *
     * @param  lastName   last name
     * @param  firstName  first name
     * @param  countryCode a two-character country code
     * @param  documentType a <code>DocumentType</code> enum
     */
    public MrzRecord(String lastName,
                    String firstName,
                    String countryCode, DocumentType documentType)
    {
        this(lastName, firstName, countryCode, documentType, VariantCode.DEFAULT);
    }

    /**
     * Private constructor that initialises final fields.
     */
    private MrzRecord(String lastName,
                    String firstName,
                    String countryCode,
                    DocumentType documentType, VariantCode variantCode)
    {
        this.lastName = (lastName == null) ? "" : lastName;
        this.firstName = (firstName == null) ? "" : firstName;
        this.documentType = (documentType == null)
                ? DocumentType.UNKNOWN : documentType;
        this.variantCode = (variantCode == null)
                ? VariantCode.DEFAULT : variantCode;
       
        // A non-null code shorter than two characters makes substring throw
        // StringIndexOutOfBoundsException, so callers must pass null or at least two characters.
        if (countryCode == null) this.countryCode = "NT";
        else if (countryCode.length() == 2) this.countryCode = countryCode;
        else this.countryCode = countryCode.substring(0, 2);
    }

    /**
     * Parses a <code>DocumentType</code> from a MRZ record. 
     *
     * @return           DocumentType enum, or UNKNOWN if the document type
     *                   cannot be parsed
     */
    private static DocumentType parseDocumentType(String record)
    {
        try {
            return DocumentType.fromCode(record.charAt(0));
        } catch (Exception e) { }
      
        return DocumentType.UNKNOWN;
    }

    /**
     * Parses a <code>VariantCode</code> from a MRZ record. 
     *
     * @return           VariantCode enum, or DEFAULT if the variant code
     *                   cannot be parsed
     */
    private static VariantCode parseVariantCode(String record)
    {
        try {
            return VariantCode.fromCode(record.charAt(19));
        } catch (Exception e) { }
      
        return VariantCode.DEFAULT;
    }

    /**
     * Parses a country code from a MRZ record. 
     *
     * @return the country code, or "NT" if the country code is invalid
     */
    private static String parseCountryCode(String s)
    {
        try {
            // A code that trims to fewer than two characters, such as " X", makes the second
            // substring throw and falls back to "NT".
            return s.substring(1, 3).trim().substring(0, 2);
        } catch (Exception e) { }

        return "NT";
    }

    /**
     * Parses a last name from a MRZ record. 
     *
     * @return the last name, or a blank string if a valid name cannot be
     *         parsed
     */
    private static String parseLastName(String s)
    {
        try {
        
            // An underscore in the first name position means the whole name field is padding.
            if (s.charAt(3) == '_') return "";
        
            // The last name ends at the first character below 'A', which is the shifted first
            // letter of the first name. Underscores (code 95) stay part of the last name.
            for (int i = 3; i <= 18; i++) {
                if (s.charAt(i) < 'A') {
                    return underscoresToSpaces(s.substring(3, i).trim());
                }
            }
        
            // No first-name marker was found, so only the trailing underscore padding is dropped.
            int i = 19;
        
            while (s.charAt(--i) == '_') { }
        
            return underscoresToSpaces(s.substring(3, i + 1));
        
        } catch (Exception e) { }

        return "";
    }

    /**
     * Parses a first name from a MRZ record. 
     *
     * @return the first name, or a blank string if a valid name cannot be
     *         parsed
     */
    private static String parseFirstName(String s)
    {
        try {
        
            if (s.charAt(3) == '_') return "";
        
            int i = 3;
        
            // Skip over the last name; i stops on the shifted first-name character or past the
            // field.
            while (i <= 18 && s.charAt(i) >= 'A') { i++; }
        
            // The last name fills the whole field, so there is no first name.
            if (i > 18) return "";
        
            int j = 18;
        
            while (j >= i && s.charAt(j) == '_') j--;
        
            String firstName = s.substring(i, j + 1);
        
            if ("".equals(firstName)) return "";
        
            // Undo the shift applied by encodeFirstName, e.g. ',' (44) + 30 gives 'J' (74).
            return new StringBuffer(firstName.length())
                    .append((char) (firstName.charAt(0) + 30))
                    .append(underscoresToSpaces(firstName.substring(1)))
                    .toString();
        } catch (Exception e) { }

        return "";
    }

    /**
     * Returns this record in data file representation.
     *
     * @return String representation
     */
    public final String toString()
    {
        try {
            StringBuffer sb = new StringBuffer()
                    .append( (char) (60 + documentType.code()) )
                    .append(countryCode.substring(0, 2));
           
            // Name field priority: one name alone; both whole if together they fit in 16; else
            // last initial plus whole first name; else whole last name plus first initial; else
            // both initials. Two empty names reach the third branch and give 16 underscores.
            if (!"".equals(firstName) && "".equals(lastName)) {
                sb.append(padToSixteen(encodeFirstName(firstName)));
            }
            else if ("".equals(firstName) && !"".equals(lastName)) {
                sb.append(padToSixteen(spacesToUnderscores(lastName)));
            }
            else if (lastName.length() + firstName.length() <= 16) {
                sb.append(padToSixteen(
                        spacesToUnderscores(lastName) + (encodeFirstName(firstName))));
            } else if (firstName.length() + 1 <= 16) {
                sb.append(padToSixteen(
                        "" + lastName.charAt(0) + (encodeFirstName(firstName))));
            } else if (lastName.length() + 1 <= 16) {
                sb.append(
                        padToSixteen(spacesToUnderscores(lastName)
                        + (encodeFirstName("" + firstName.charAt(0)))));
            } else {
                sb.append(padToSixteen(
                        "" + lastName.charAt(0) + (encodeFirstName("" + firstName.charAt(0)))));
            }
           
            sb.append(variantCode.value());
           
            return sb.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure while encoding, such as a country code shorter than two characters,
            // returns this fixed placeholder instead of throwing.
            return "?NT________________!";
        }
    }

    /**
     * Returns the given string padded with underscores or cut to length.
     *
     * @param  s  a string
     * @return    the string padded or cut so that it has exactly 16 characters
     */
    private final static String padToSixteen(String s)
    {
        // Example: "SMITH" becomes "SMITH" followed by 11 underscores; a 20-character input keeps
        // only its first 16.
        int length = s.length();
        if (length == 0) return "________________";
       
        if (length < 16) {
            StringBuffer sb = new StringBuffer(s);
            while (sb.length() < 16) sb.append('_');
            return sb.toString();
        } else if (length > 16) {
            return s.substring(0, 16);
        } else if (length == 16) {
            return s;
        }
       
        return "________________";
    }


    /**
     * Encodes the first name character in a MRZ record.
     *
     * @param firstName first name
     * @return string with first name first character converted to
     *         correct MRZ representation
     */
    private static String encodeFirstName(String firstName)
    {
        // The first character is shifted down by 30 so that it falls below 'A' and marks where the
        // first name starts, e.g. 'J' (74) becomes ',' (44). This holds for first characters below
        // '_' (95), which includes upper-case letters and digits.
        if ("".equals(firstName)) return "";
       
        StringBuffer sb = new StringBuffer(firstName.length())
                .append((char) (firstName.charAt(0) - 30))
                .append(spacesToUnderscores(firstName.substring(1)));
       
        return sb.toString();
    }

    /**
     * Converts spaces to underscores within a string.
     *
     * @param  s  the input string
     * @return    new string object where space characters have been replaced
     *            with the underscore character
     */
    private static String spacesToUnderscores(String s)
    {
        // Spaces are stored as underscores, the same character used for padding, so trailing
        // spaces in a first name are lost when the record is parsed back.
        if (s.indexOf(' ') != -1) {
            return s.replace(' ', '_');
        }
       
        return s;
    }

    /**
     * Converts underscores to spaces within a string.
     *
     * @param  s  the input string
     * @return    new string object where the underscore character has been
     *            replaced with space characters
     */
    private static String underscoresToSpaces(String s)
    {
        if (s.indexOf('_') != -1) {
            return s.replace('_', ' ');
        }
       
        return s;
    }
}

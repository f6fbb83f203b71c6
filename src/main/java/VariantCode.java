/**
 * The variant code that ends a profile record. Its description is the text shown in the Client
 * column.
 */
public enum VariantCode {

	DEFAULT('!', "Profile");

	private final char value;
	private final String description;

	private VariantCode(char value, String description) {
		this.value = value;
		this.description = description;
	}

	public final char value() {
		return value;
	}

	public final String getDescription() {
		return description;
	}

	/**
	 * Throws IllegalArgumentException for a character that names no variant.
	 */
	public static VariantCode fromCode(char c) {
		VariantCode[] codes = values();

		for (int i = 0; i < codes.length; i++) {
			if (codes[i].value == c)
				return codes[i];
		}

		throw new IllegalArgumentException("no variant code " + c);
	}
}

import javax.swing.ImageIcon;

/**
 * The document type of a profile record, stored as the characters '<' to '?' (codes 0 to 3). Its
 * description is the icon shown in the Gender column.
 */
public enum DocumentType {

	MALE(0, 101), FEMALE(1, 102), OTHER(2, 103), UNKNOWN(3, 100);

	private final int code;
	private final int iconNumber;

	private DocumentType(int code, int iconNumber) {
		this.code = code;
		this.iconNumber = iconNumber;
	}

	public final int code() {
		return code;
	}

	public final ImageIcon getDescription() {
		return IconCatalog.icon(iconNumber);
	}

	/**
	 * Throws IllegalArgumentException for a character outside '<' to '?'.
	 */
	public static DocumentType fromCode(char c) {
		DocumentType[] types = values();

		for (int i = 0; i < types.length; i++) {
			if (types[i].code == c - 60)
				return types[i];
		}

		throw new IllegalArgumentException("no document type " + c);
	}
}

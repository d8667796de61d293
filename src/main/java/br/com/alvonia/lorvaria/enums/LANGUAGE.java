package br.com.alvonia.lorvaria.enums;

/**
 * Pin-pad message languages; getValue() is the number handed to PP_SelectLanguage.
 */
public enum LANGUAGE {
	PORTUGUESE(0),
	ENGLISH(1),
	SPANISH(2);

	private final int value;

	LANGUAGE(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

package com.zalrotro.korea.word;

/**
 * One word row holding its number, word, explanation, used hint count and checked flag.
 * RecordAdapter's dictionary rows use the hint count as the row type: 1 locked, 2 unlocked.
 */
public class WordEntry {
	private int number;
	private String word;
	private String explanation;
	private boolean checked;
	private int hintCount;
	
	public WordEntry() {}
	public WordEntry(int hintCount, int number, String word, String explanation, boolean checked) {
		this.hintCount = hintCount;
		this.number = number;
		this.word = word;
		this.explanation = explanation;
		this.checked = checked;
	}
	
	public void setHintCount(int hintCount) {
		this.hintCount = hintCount;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	/**
	 * Reads the same flag as isChecked, so a checked entry counts as memorized.
	 */
	public boolean isMemorized() {
		return checked;
	}
	
	public int getHintCount() {
		return hintCount;
	}
	
	public String getExplanation() {
		return explanation;
	}
	
	public int getNumber() {
		return number;
	}
	
	public String getWord() {
		return word;
	}

	public boolean isChecked() {
		return checked;
	}
}

/*
 * Splits a 217-byte record into nine fixed-width KSC5601 fields with widths 1, 1, 24, 1, 40, 40,
 * 40, 10 and 60, then rearranges them into ten display strings.
 */
package com.zalrotro.korea.utils;

public class WordRecordParser {
	
	// Extracts the various sub-fields from each 217-byte data record
	public static String[] parseRecord(byte[] inData) {
		int[] size = {1,1,24,1,40,40,40,10,60};		
		int start = 0, end = 0, k = 0;		
		String[] fields = new String[10];
		
		for(int i = 0; i < size.length; i++) {
			start = k;
			end = start + size[i];
			String readData = DataFileUtils.bytesToKsc(inData, start, end - 1);
			k = end;
			fields[i] = readData.trim();
		}
		String mergedText = "";
		// Index 9 stays null unless the first 40-byte text is longer than two characters, and
		// index 8 ends up holding the merged text.
		fields[3] = fields[4];
		if(fields[4].length() > 2) {
			mergedText = fields[4] + " " + fields[5];
			fields[9] = "* " + fields[4];
			fields[4] = mergedText;
		}
		fields[5] = fields[6];
		fields[6] = fields[7];
		fields[7] = fields[8];
		
		if(fields[5].length() > 3) {
			mergedText += "\n" + fields[5];
			fields[3] += "\n" + fields[5];
		}
		if(fields[8].length() > 3) {
			fields[3] += "\n" + fields[8];
		} 

		if(fields[0].length() < 1) {
			fields[0] = "9";
		}
		if(mergedText.length() > 2) {
			mergedText = mergedText.replaceFirst(" \\(", "\\\n\\(");
		}
		fields[8] = mergedText;
		return fields;
	}
}

package com.zaldevex.navigator.phone.update;

public class VersionCompareUtil {
	public static int parseVerCode(String versionName){
		String[] strs = versionName.split("\\.");
		int verCode = 0;
		try {
			for(int i=0, sl = strs.length; i<sl; i++){
				// the same weight for each place whatever the part count: up to three parts below 1000
				verCode += (int) Math.pow(1000, 2-i) * Integer.parseInt(strs[i]);
			}
		} catch (NumberFormatException e) {
			verCode = 0;
			e.printStackTrace();
		}
		return verCode;
	}
	
	public static int compareVersion(String verOne, String verTwo){
		int verOneCode = parseVerCode(verOne);
		int verTwoCode = parseVerCode(verTwo);
		return verOneCode - verTwoCode;
	}
}

// The phone-number encoder: key as first char, each char shifted by it.
package com.GarteTia;

public class FMPasswordEncode
{
	public static String encode(String s, int key)
	{
		StringBuilder sb = new StringBuilder();
		sb.append((char) key);
		for (int i = 0; i < s.length(); i++)
			sb.append((char) (s.charAt(i) + key));
		return sb.toString();
	}

	public static String decode(String s)
	{
		int key = s.charAt(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < s.length(); i++)
			sb.append((char) (s.charAt(i) - key));
		return sb.toString();
	}
}
